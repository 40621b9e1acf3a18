package backend

/** What the payment service would tell the backend once a card paid order [ref]: test code alone marks an order paid. */
fun BackendServer.pay(ref: String) = order(ref).addProperty("paid", true)

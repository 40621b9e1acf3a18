/*
 * Wraps the activeFrg property of one bound ANContainerActivity as a Kotlin mutable property
 * reference. get reads and set writes the field on the receiver given to the constructor.
 * getOwner, name and getSignature describe it as ANContainerActivity's activeFrg, read through
 * getActiveFrg.
 */
package com.galronix.anaalaan.activity

import com.galronix.anaalaan.fragment.ANBaseFragment

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ActiveFrgRef1(activity: ANContainerActivity) :
    MutablePropertyReference0(activity) {
    public override fun get(): ANBaseFragment? {
        return (receiver as ANContainerActivity).activeFrg
    }

    /**
     * A value that is not an ANBaseFragment fails with ClassCastException (null with NullPointerException).
     */
    public override fun set(value: Any?) {
        (receiver as ANContainerActivity).activeFrg = value as ANBaseFragment
    }

    public override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ANContainerActivity::class.java)
    }

    public override val name: String
        get() = "activeFrg"

    /**
     * The JVM descriptor of the getter, which takes no arguments and returns ANBaseFragment.
     */
    public override fun getSignature(): String {
        return "getActiveFrg()Lcom/galronix/anaalaan/fragment/ANBaseFragment;"
    }


}

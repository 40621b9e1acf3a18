/*
 * Binds a list of products into RecyclerView rows, each showing a swipeable image pager, price,
 * remaining quantity, name and description. onCreateViewHolder inflates a row, and ViewHolder
 * looks up its views once. onBindViewHolder fills those views from productlist and gives each row
 * a fresh nested ImageSliderAdapter built from the product's comma-separated image names. A tap on
 * the read-more text passes that product to the listener set through setAdapterCallaback, so the
 * listener must be set before taps do anything.
 */
package com.galronix.anaalaan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.galronix.anaalaan.R
import com.galronix.anaalaan.models.ANProductsData

class ANShoppinglistAdapter(val context: Context, private var productlist:List<ANProductsData>) : RecyclerView.Adapter<ANShoppinglistAdapter.ViewHolder>() {
    /**
     * Null until setAdapterCallaback is called; until then the safe call makes read-more taps do
     * nothing.
     */
    private var onClickListener: ANShoppinglistAdapter.OnClickListener? = null

    fun setAdapterCallaback(listener: ANShoppinglistAdapter.OnClickListener) {
        this.onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ANShoppinglistAdapter.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.shopping_list_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ANShoppinglistAdapter.ViewHolder, position: Int) {
        // The image field holds names separated by commas, so "a.jpg, b.jpg" becomes ["a.jpg",
        // "b.jpg"], one pager page each. The !! here and on the fields below throws if any of them
        // is null.
        val imagesString = productlist[position].product_image!!.split(",").map { it.trim() }
        // A new pager adapter is built on every bind, so a recycled row drops the previous
        // product's pages.
        val adapter = ImageSliderAdapter(context, imagesString)
        holder.product_image!!.adapter = adapter
        holder.txt_price?.setText("$"+productlist[position].product_price!!)
        // The remaining quantity is appended to a fixed label rather than shown alone.
        holder.txt_rema_items.setText("الكمية المتبقية : "+productlist[position].remaining_quantity!!.toString())
        holder.txt_name?.setText(productlist[position].name!!)
        holder.txt_description?.setText(productlist[position].description!!)

        holder.txt_read_more.setOnClickListener {
            onClickListener?.onItemClick(productlist[position])
        }

    }

    override fun getItemCount(): Int {
        return productlist.size
    }

    // holds the views of one list item
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // declaring recycler items
        var product_image: ViewPager = view.findViewById(R.id.product_image)
        var txt_price: TextView = view.findViewById(R.id.txt_price)
        var txt_rema_items: TextView = view.findViewById(R.id.txt_rema_items)
        var txt_name: TextView = view.findViewById(R.id.txt_name)
        var txt_description: TextView = view.findViewById(R.id.txt_description)
        var txt_read_more: TextView = view.findViewById(R.id.txt_read_more)
        }

    fun clearData() {
    }

    interface OnClickListener {
        fun onItemClick(data: ANProductsData)
    }

    /**
     * Pages through the image names of one product, loading each into its own inflated page with
     * Glide from a fixed base address followed by the name.
     */
    class ImageSliderAdapter(private val context: Context, private var product_image1: List<String>) :
        PagerAdapter() {
        private var inflater: LayoutInflater? = null
        private val images = arrayOf(R.drawable.demo_image1, R.drawable.help_one)

        override fun getCount(): Int {
            return product_image1.size
        }

        /**
         * instantiateItem returns the page view itself as its key, so an identity comparison is
         * enough to match a page to its key.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val imageLayout = inflater!!.inflate(R.layout.image_slider_item, null)
            val imageViewSlide = imageLayout.findViewById<ImageView>(R.id.imageView_slide)
            context.let {
                Glide.with(it)
                    .load("https://images.example/products/"+product_image1[position])
                    .into(imageViewSlide)
            }
            (container as ViewPager).addView(imageLayout, 0)
            // The page is added to the pager and then returned as the key that isViewFromObject
            // and destroyItem later receive.
            return imageLayout
        }

        /**
         * Removes the same view that instantiateItem added, using the key it returned.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }
    }
    }

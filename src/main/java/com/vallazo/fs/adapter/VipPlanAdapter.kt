/*
 * Lists VIP plans with a single-choice check mark and reports the tapped row to a listener.
 * mSelectedPos is the only selection state. onBindViewHolder compares each position with it to
 * pick the checked or normal icon, while onClick and setSelectedPos change it and rebind every
 * row.
 */
package com.vallazo.fs.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.vallazo.fs.R
import com.vallazo.fs.model.VipPlan

import java.util.ArrayList

class VipPlanAdapter(private val mContext:Context, private val mData:ArrayList<VipPlan>)
    :RecyclerView.Adapter<VipPlanAdapter.MyHolder>(),View.OnClickListener{

    private var mListener:OnVipPlanSelectListener? = null
    /**
     * Starts at 0, so the first plan shows as checked before any tap or setSelectedPos call.
     */
    private var mSelectedPos:Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_vip_plan, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
       return mData.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.setContent(mData[position])

        holder.imgSelect.setImageResource(if(position == mSelectedPos)R.mipmap.ic_cb_agree_checked_ else R.mipmap.ic_cb_agree_normal_)

        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val pos = v?.tag as Int
        // The listener hears the new position before mSelectedPos changes. notifyDataSetChanged
        // then redraws all rows so the old check mark clears.
        mListener?.onVipPlanSelect(pos)
        mSelectedPos = pos
        notifyDataSetChanged()
    }

    fun setOnVipPlanSelectListener(listener: OnVipPlanSelectListener){
        this.mListener = listener
    }

    /**
     * Moves the check mark without calling the listener. A position outside the list leaves no row
     * checked.
     */
    fun setSelectedPos(position: Int){
        mSelectedPos = position
        notifyDataSetChanged()
    }

    interface OnVipPlanSelectListener{
        fun onVipPlanSelect(position: Int)
    }

    inner class MyHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        var tvName: TextView = itemView.findViewById<TextView>(R.id.item_vip_plan_tv_name)
        var tvPrice: TextView = itemView.findViewById<TextView>(R.id.item_vip_plan_tv_price)
        var imgSelect: ImageView = itemView.findViewById<ImageView>(R.id.item_vip_plan_img_select)

        fun setContent(item: VipPlan){
            tvName.text = item.name
            // Prefixes the ¥ sign to the price as given, with no number formatting.
            tvPrice.text = "\u00A5" + item.price
        }
    }
}

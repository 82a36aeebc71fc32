/*
 * Binds a list of goods records to list-view rows and recycles each row through a ViewHolder kept
 * in the view's tag. Each bind fills in the name, thumbnail, place, price, specification and a
 * stock label. It also attaches a cart button and a collect button. At click time each button
 * checks the global SystemConfig.isLogin flag: when logged out it opens the login screen,
 * otherwise it calls GoodsUtils for that record.
 */
package com.lanrovia.gxclz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.activity.LoginActivity;
import com.lanrovia.gxclz.app.SystemConfig;
import com.lanrovia.gxclz.bean.DatumGoodsList;
import com.lanrovia.gxclz.utils.GoodsUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GoodsListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, not a copy. getCount treats null as empty, but getItem and
     * getView index the list directly.
     */
    private List<DatumGoodsList> mDatas;
    private Context mContext;
    private LayoutInflater mInflater;


    public GoodsListAdapter(Context context, List<DatumGoodsList>  datas) {
        this.mContext=context;
        this.mDatas=  datas;
        this.mInflater=LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its child views are looked up only once. Later binds reuse the
        // holder from the tag, so every text, colour and listener below must be set on every call
        // to overwrite the previous record's values.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lv_goods_list, parent, false);

            holder = new ViewHolder();

            holder.item_tv_goods_name = (TextView) convertView.findViewById(R.id.item_tv_goods_name);
            holder.item_iv_goods_image = (ImageView) convertView.findViewById(R.id.item_iv_goods_image);

            holder.item_tv_goods_specifications = (TextView) convertView.findViewById(R.id.item_tv_goods_specifications);
            holder.item_tv_goods_place = (TextView) convertView.findViewById(R.id.item_tv_goods_place);
            holder.item_tv_goods_price = (TextView) convertView.findViewById(R.id.item_tv_goods_price);

            holder.item_btn_coll=(TextView)convertView.findViewById(R.id.item_btn_coll);
            holder.item_btn_add2car=(Button)convertView.findViewById(R.id.item_btn_add2car);
            holder.item_tv_inventory=(TextView)convertView.findViewById(R.id.item_tv_inventory);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DatumGoodsList goods= mDatas.get(position);
        holder.item_tv_goods_name.setText(goods.getGoodsName());

        // Picasso loads the thumbnail asynchronously and shows the loading drawable until it
        // arrives.
        Picasso.with(mContext).load(goods.getGoodsThumb())
                .placeholder(R.drawable.loading_img)
                .into(holder.item_iv_goods_image);

        holder.item_tv_goods_place.setText(goods.getPlace());
        // The price sits between a yuan-sign prefix and a unit suffix, so a shop price of 12.5
        // renders as ￥12.5元.
        holder.item_tv_goods_price.setText("￥"+goods.getShopPrice()+"元");
        holder.item_tv_goods_specifications.setText(goods.getGoodsSpecification());

        // Only a strictly positive inventory counts as in stock. Zero or a negative value selects
        // the out-of-stock label and the unavailable colour.
        if(goods.getInventory()>0){
            holder.item_tv_inventory.setText("【有货】");
            holder.item_tv_inventory.setTextColor(mContext.getResources().getColor(R.color.available));
        }else{
            holder.item_tv_inventory.setText("【缺货】");
            holder.item_tv_inventory.setTextColor(mContext.getResources().getColor(R.color.unavailable));
        }

        // This listener captures this bind's final goods and replaces the listener left by the
        // row's previous record.
        holder.item_btn_add2car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged out, the login screen opens and nothing is added. Otherwise one unit
                // is passed to buyGoods with the goods id, price and name.
                if(!SystemConfig.isLogin){
                    LoginActivity.startActivity(mContext);
                } else {
                    //加入购物车
                    GoodsUtils.buyGoods(mContext, goods.getGoodsId(), goods.getShopPrice(), 1,goods.getGoodsName());
                }
            }
        });

        // Same login gate as the cart button; when logged in, only the goods id goes to
        // collectGoods.
        holder.item_btn_coll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!SystemConfig.isLogin){
                    LoginActivity.startActivity(mContext);
                } else {
                    //加入收藏
                    GoodsUtils.collectGoods(mContext, goods.getGoodsId());
                }
            }
        });

        return convertView;
    }


    /**
     * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
     */
    static class ViewHolder {
        public TextView item_tv_goods_name;
        public ImageView item_iv_goods_image;
        public TextView item_tv_goods_specifications;
        public TextView item_tv_goods_place;
        public TextView item_tv_goods_price;

        public TextView item_btn_coll;
        public Button item_btn_add2car;

        public TextView item_tv_inventory;


    }
}

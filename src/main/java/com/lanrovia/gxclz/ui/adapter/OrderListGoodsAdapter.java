/*
 * Reuses the order-detail goods row adapter unchanged for the goods of each order in the order
 * list. The constructor only passes context and goods through.
 */
package com.lanrovia.gxclz.ui.adapter;

import android.content.Context;

import com.lanrovia.gxclz.activity.OrderDetailActivity;
import com.lanrovia.gxclz.model.GoodsModel;

import java.util.ArrayList;

/**
 * 订单列表中一个订单的商品行（名称、价格、产地、规格、数量、图片），与订单详情的商品行相同。
 */
public class OrderListGoodsAdapter extends OrderDetailActivity.CartGoodsAdapter {

	public OrderListGoodsAdapter(Context context, ArrayList<GoodsModel> datas) {
		super(context, datas);
	}
}

/*
 * Shows the user's score-exchange records: one request is sent when the screen opens, and the
 * reply fills a list of amount, status text and date. The activity and its adapter share a single
 * ArrayList. parseResultList rebuilds that list in place and tells the adapter to redraw. When the
 * list ends up empty, a message replaces the column header.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.model.ScoreChangeResultModel;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreChangeRecordActivity extends Activity implements OnReceiveJSON, Url, View.OnClickListener, AdapterView.OnItemClickListener {

	private LoadingDialog mLoadingDialog;
	private Net net;	
	/**
	 * Passed by reference to the adapter in init, so it must be cleared and refilled rather than
	 * replaced, or the adapter would keep showing the old list.
	 */
	private ArrayList<ScoreChangeResultModel> mResultList = new ArrayList<ScoreChangeResultModel>();
	private ListView mScoreChangeResultLv;	
	private ImageButton ib_back;
	private ScoreChangeResultAdapter mResultAdapter;
	private int del_pos = -1;
	private TextView mScoreChangeNullTv;
	private LinearLayout layout_item_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scorechange_record);
		init();
	}

	private void init() {
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(R.string.loading));
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		layout_item_title = (LinearLayout) findViewById(R.id.layout_item_title);
		mScoreChangeNullTv = (TextView) findViewById(R.id.scorechange_null_tv);
		mScoreChangeResultLv = (ListView) findViewById(R.id.lv_scorechange_record);
		mResultAdapter = new ScoreChangeResultAdapter(this, mResultList);
		mScoreChangeResultLv.setAdapter(mResultAdapter);
		// The only load request; records are fetched once per creation of the screen and are not
		// refreshed afterwards.
		mLoadingDialog.show();
		net.doGetScoreChangeResult(this);
	}

	public static void startActivity(Activity from) {
		Intent intent = new Intent(from, ScoreChangeRecordActivity.class);
		from.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * Clears earlier rows first, so each reply fully replaces the list. A missing or non-array
	 * data field gives an empty list. Worked example: a record with money 5 and status 1 becomes a
	 * row showing "5.0元" with the exchanged text; a status other than 0 or 1 leaves the result
	 * unset, and the row then shows it blank.
	 */
	private void parseResultList(JSONObject json)throws JSONException{
		JSONArray jsonArray = json.optJSONArray("data");
		if ( mResultList.size() > 0) {
			 mResultList.clear();
		}
		if(jsonArray!=null){
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject record_json = jsonArray.getJSONObject(i);
				ScoreChangeResultModel model = new ScoreChangeResultModel();
				model.setDate(record_json.optString("formatctime"));
				// optDouble yields NaN when money is missing, and the row then prints "NaN元".
				model.setMoney(record_json.optDouble("money"));
				int result = record_json.optInt("status");
				if (result == 0) {
					model.setResult("未兑换");
				} else if(result == 1) {
					model.setResult("已兑换");
				}
				mResultList.add(model);
			}
		}
		mResultAdapter.notifyDataSetChanged();
		// Header and empty message are toggled together, so exactly one of them is visible after
		// every reply.
		if(mResultList.size() <= 0){
			 mScoreChangeNullTv.setVisibility(View.VISIBLE);
			 layout_item_title.setVisibility(View.GONE);
		}else{
			 mScoreChangeNullTv.setVisibility(View.GONE);
			 layout_item_title.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			mLoadingDialog.dismiss();
			String ref = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + ref);
			if (ref == null) {
				Log.e("test", "no requestRef");
			} else if (ref.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Ajax&a=cm_numerical_list")) {
				int status = json.getInt("status");
				// Both status 1 and status -33 go through parseResultList, so either reply
				// refreshes the list, and one without a data array shows the empty message. Other
				// statuses leave the previous rows untouched.
				if (status == 1) {
					parseResultList(json);
				}else if(status == -33){
					parseResultList(json);
				}else {
					if (!NetUtils.showResultMsg(this, json))
						Utils.showMessage(this, "", "读取数据失败，错误码" + status);
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPostException(Exception e) {
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Reads rows straight from the list it was given, so every change to mResultList shows up
	 * after notifyDataSetChanged.
	 */
	class ScoreChangeResultAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<ScoreChangeResultModel> mDatas;
		private LayoutInflater mInflater;

		public ScoreChangeResultAdapter(Context context,ArrayList<ScoreChangeResultModel> datas) {
			this.mContext = context;
			this.mDatas = datas;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows instead of throwing.
			return mDatas != null ? mDatas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position index rather than the model; getView reads mDatas directly
			// instead of calling this.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder vHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_lv_scorechange,parent, false);
				vHolder = new ViewHolder();
				vHolder.mMoney = (TextView) convertView.findViewById(R.id.item_tv_money);
				vHolder.mResult = (TextView) convertView.findViewById(R.id.item_tv_result);
				vHolder.mDate = (TextView) convertView.findViewById(R.id.item_tv_date);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			ScoreChangeResultModel resultModel = mDatas.get(position);
			if (String.valueOf(resultModel.getMoney()) != null) {
				vHolder.mMoney.setText(String.valueOf(resultModel.getMoney())+"元");
			}else{
				vHolder.mMoney.setText("");
			}
			if (resultModel.getResult() != null) {
				vHolder.mResult.setText(resultModel.getResult());
			}else{
				vHolder.mResult.setText("");
			}
			if (resultModel.getDate() != null) {
				vHolder.mDate.setText(resultModel.getDate());
			}else{
				vHolder.mDate.setText("");
			}
			return convertView;
		}

		class ViewHolder {
			public TextView mMoney;
			public TextView mResult;
			public TextView mDate;
			public int vId;
		}
	}
}

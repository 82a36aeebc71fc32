/*
 * Shows the user's shipping addresses as one inflated row each inside a vertical container, and
 * lets the user edit, delete, add (up to five) and choose a default address. init asks the server
 * for the list, and onReceiveJSON sorts each reply by its requestRef. Replies go to list parsing,
 * to removal of a deleted row, or to confirming or rolling back a default change. parseAddrInfo
 * fills list_addr, and freshAddressView then rebuilds every row, so list_addr and checkbox_list
 * share the same indices. When opened with come_flag 2, finish hands back the server-confirmed
 * default address with result code 1002.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovia.gxclz.R;
import com.lanrovia.gxclz.model.AddressModel;
import com.lanrovia.gxclz.net.Net;
import com.lanrovia.gxclz.net.OnReceiveJSON;
import com.lanrovia.gxclz.net.Url;
import com.lanrovia.gxclz.utils.NetUtils;
import com.lanrovia.gxclz.utils.StringUtils;
import com.lanrovia.gxclz.utils.Utils;
import com.lanrovia.gxclz.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own click events and the network callbacks for every request it starts through Net.
 */
public class AddressManageActivity extends Activity implements OnClickListener, OnReceiveJSON, Url {
	private ArrayList<AddressModel> list_addr;
	private Button btn_add;
	/**
	 * Read from the starting intent in init; any value other than 2 makes finish return no result.
	 */
	private int come_flag = 1;//1为地址管理界面入,2为确定订单界面提供地址界面入
	private ImageButton ib_back;
	private LinearLayout layout_address;
	private Net net;
	/**
	 * These lists are filled in the same loop as the rows, so index i in any of them belongs to
	 * list_addr entry i.
	 */
	private List<ImageButton> ib_del_list;
	private List<ImageButton> ib_edit_list;
	private List<CheckBox> checkbox_list;
	private LoadingDialog mLoadingDialog;
	/**
	 * Set by a row's delete button just before the request and matched against list_addr when the
	 * deletion reply arrives.
	 */
	private String del_id;//被删除的地址ID
	
	/**
	 * Id of the default address as last confirmed by the server; finish returns it, and a failed
	 * default change restores its checkbox.
	 */
	private String old_default_id = "";
	/**
	 * Id most recently requested as the new default; it is copied into old_default_id only after
	 * the server confirms it.
	 */
	private String new_default_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address_manage);
		
		init();
	}
	private void init(){
		// Falls back to 1 when the caller gave no extra.
		come_flag = getIntent().getIntExtra("come_flag", 1);
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(AddressManageActivity.this,getResources().getString(R.string.loading));
		layout_address = (LinearLayout)findViewById(R.id.layout_address_parent);
		
		ib_back = (ImageButton)findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		
		btn_add = (Button)findViewById(R.id.btn_add_addr);
		btn_add.setOnClickListener(this);
		
		list_addr = new ArrayList<AddressModel>();
		ib_del_list = new ArrayList<ImageButton>();
		ib_edit_list = new ArrayList<ImageButton>();
		checkbox_list = new ArrayList<CheckBox>();
		
		// The loading dialog stays up until onReceiveJSON or onPostException dismisses it.
		net.doGetMyAddr(this);
		mLoadingDialog.show();
	}
	/** 解析服务器返回的地址json **/
	private void parseAddrInfo(JSONObject json) throws JSONException{
		JSONArray array_addr = json.optJSONArray("data");
		// Clearing before refilling stops a reload from duplicating entries.
		if(list_addr.size()>0){
			list_addr.clear();
		}
		if(array_addr != null){
			for(int i = 0;i < array_addr.length();i++){
				JSONObject addr_json = array_addr.getJSONObject(i);
				AddressModel address = new AddressModel();
				address.setAddress(addr_json.getString("address"));
				address.setId(addr_json.getString("address_id"));
				
				// A value other than 0 or 1 leaves the model's default flag untouched.
				int isDefault = addr_json.getInt("is_default");
				if(isDefault == 0){
					address.setIsDefault(false);
				}else if(isDefault == 1){
					address.setIsDefault(true);
				}
				
				address.setMobile(addr_json.getString("mobile"));
				address.setName(addr_json.getString("consignee"));
				address.setPhone(addr_json.getString("tel"));
				address.setCity(addr_json.getString("city"));
				address.setCommunity(addr_json.getString("community"));
				address.setDistrict(addr_json.getString("district"));
				
				list_addr.add(address);
			}
		}
		freshAddressView();
	}
	/** 刷新(添加)地址UI **/
	private void freshAddressView(){
		// The lists and views are cleared together so that indices stay aligned with list_addr
		// after rebuilding.
		if(checkbox_list.size()>0)checkbox_list.clear();
		if(ib_del_list.size()>0)ib_del_list.clear();
		if(ib_edit_list.size()>0)ib_edit_list.clear();
		layout_address.removeAllViews();
		for(int i = 0;i < list_addr.size();i++){
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View view = layoutInflater.inflate(R.layout.layout_address, layout_address, false);
			
			final AddressModel address = list_addr.get(i);
			ImageButton ib_edit = (ImageButton) view.findViewById(R.id.ib_edit_addr);
			ib_edit.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					AddressEditActivity.startActivity(AddressManageActivity.this, address);
				}
			});
			ImageButton ib_del = (ImageButton) view.findViewById(R.id.ib_del_addr);
			ib_del.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					del_id = address.getId();
					mLoadingDialog.show();
					net.doDelAddr(AddressManageActivity.this, del_id);
				}
			});
			
			//设置默认按钮选择
			CheckBox checkbox = (CheckBox)view.findViewById(R.id.default_select);
			// The initial check state is set before the listener is attached, so rendering never
			// sends a default request. If several rows are marked default, the last one sets both
			// ids.
			if(list_addr.get(i).getIsDefault()==true){
				checkbox.setChecked(true);
				
				old_default_id = list_addr.get(i).getId();
				new_default_id = list_addr.get(i).getId();
			}else{
				checkbox.setChecked(false);
			}
			TextView receive_people_name = (TextView)view.findViewById(R.id.receive_people_name);
			TextView receive_people_mobile = (TextView)view.findViewById(R.id.receive_people_mobile);
			TextView receive_people_address = (TextView)view.findViewById(R.id.receive_people_address);
			TextView receive_people_phone = (TextView)view.findViewById(R.id.receive_people_phone);
			
			if(!StringUtils.isEmpty(list_addr.get(i).getName()))
				receive_people_name.setText(list_addr.get(i).getName());
			if(!StringUtils.isEmpty(list_addr.get(i).getMobile()))
				receive_people_mobile.setText(list_addr.get(i).getMobile());
			if(!StringUtils.isEmpty(list_addr.get(i).getAddress()))
				receive_people_address.setText(list_addr.get(i).getAddress());
			if(!StringUtils.isEmpty(list_addr.get(i).getPhone()))
				receive_people_phone.setText(list_addr.get(i).getPhone());
			
			// The row is shown before its checkbox listener and list entry are added; both are
			// added later in this same iteration.
			layout_address.addView(view);
			
			OnCheckedChangeListener listener = new OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Example: row 0 is the default and the user checks row 2. At i=0, row 0 is
					// checked but is not buttonView, so it is unchecked; the nested unchecked call
					// finds row 2 checked and does nothing. At i=2, new_default_id becomes row 2's
					// id, which differs from the old id, so a request is sent.
					if(isChecked){
						for(int i = 0;i < checkbox_list.size();i++){
							if(!checkbox_list.get(i).isChecked())continue;
							//防止自身发生变化并取消自身再次触发此策略
							if(checkbox_list.get(i).equals(buttonView)){
								new_default_id = list_addr.get(i).getId();
								if(!new_default_id.equals(old_default_id)){
									net.doDefaultAddr(AddressManageActivity.this, new_default_id);
									mLoadingDialog.show();
								}
							}else{
								checkbox_list.get(i).setChecked(false);
							}
						}
					}else{
						//确保只能当前按钮为选中状态再次触发此策略
						boolean flag = false;
						for(int i = 0;i < checkbox_list.size();i++){
							if(checkbox_list.get(i).isChecked()){
								flag = true;
								break;
							}
						}
						if(!flag){
							buttonView.setChecked(true);
						}
					}
				}
			};
			checkbox.setOnCheckedChangeListener(listener);
			checkbox_list.add(checkbox);
		}
	}
	//刷新地址列表
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Only result code 1001 reloads the list from the server; any other result leaves the
        // current rows unchanged.
        if (resultCode == 1001) {  
          net.doGetMyAddr(this);
          mLoadingDialog.show();
        }  
    }  
	//结束Activity
	@Override
	public void finish() {
		// address stays null when no loaded row carries old_default_id.
		if(come_flag == 2){
			Intent intent = new Intent();
			AddressModel address = null;
			for(int i = 0;i < list_addr.size();i++){
				if(list_addr.get(i).getId().equals(old_default_id)){
					address = list_addr.get(i);
					break;
				}
			}
			intent.putExtra("address", address);
			setResult(1002, intent);
		}
		super.finish();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back:
			finish();
			break;
		
		case R.id.btn_add_addr:
			//添加地址
			if(list_addr.size()<5){
				AddressEditActivity.startActivity(this, null);
			}else{
				Utils.showMessage(this, "", "收货地址最多可以创建5个");
			}
			break;
		}
	}

	public static void startActivity(Activity from,int come_flag){
		Intent intent = new Intent(from, AddressManageActivity.class);
		intent.putExtra("come_flag", come_flag);
		// The caller receives the finish result under request code 100.
		from.startActivityForResult(intent, 100);
	}
	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
			
			// Dismissed first, so the dialog also closes when parsing throws below.
			mLoadingDialog.dismiss();
			String requestRef = json.getString("requestRef");
			Log.e("test", "kKey_requestRef:" + requestRef);
			if (requestRef == null){
				Log.e("test", "no requestRef");
			}else if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=addlist")){
				if(json.getInt("status")==1){//地址列表获取
					parseAddrInfo(json);
				}else{
					if(!NetUtils.showResultMsg(AddressManageActivity.this, json))
						Utils.showMessage(AddressManageActivity.this, "", "地址数据获取失败，错误码" + json.getInt("status"));
				}
			}else if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=addrdel")){//地址删除
				if(json.getInt("status")==1){//地址删除成功
					// Only the first row whose id matches is removed, and then all rows are
					// rebuilt.
					for(int i = 0;i < list_addr.size();i++){
						if(list_addr.get(i).getId().equals(del_id)){
							list_addr.remove(i);
							break;
						}
					}
					freshAddressView();
					Toast.makeText(AddressManageActivity.this, "地址已移除", Toast.LENGTH_SHORT).show();
				}else{
					if(!NetUtils.showResultMsg(AddressManageActivity.this, json))
						Utils.showMessage(AddressManageActivity.this, "", "地址删除失败，错误码" + json.getInt("status"));
				
				}
			}else if(requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=adddefault")){//地址设置为默认
				if(json.getInt("status")==1){//设置默认成功
					// From here on, finish and later rollbacks use the new default.
					old_default_id = new_default_id;
					Toast.makeText(AddressManageActivity.this, "默认地址设置成功", Toast.LENGTH_SHORT).show();
				}else{
					if(!NetUtils.showResultMsg(AddressManageActivity.this, json))
						Utils.showMessage(AddressManageActivity.this, "", "默认地址设置失败，错误码" + json.getInt("status"));
					// Re-checking the confirmed row fires its listener, which unchecks the row
					// that failed. Because new_default_id is reset to old_default_id in that call,
					// no further request is sent.
					for(int i = 0;i < list_addr.size();i++){
						if(list_addr.get(i).getId().equals(old_default_id)){
							checkbox_list.get(i).setChecked(true);
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			// Any missing or mistyped field in a reply ends up here and shows the data error
			// message instead of updating the rows.
			e.printStackTrace();
			Toast.makeText(AddressManageActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
		}
		
	}
	@Override
	public void onPostException(Exception e) {
		// A failed request leaves the list and checkboxes as they were, apart from closing the
		// dialog.
		mLoadingDialog.dismiss();
		Toast.makeText(AddressManageActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_LONG).show();
	}

}

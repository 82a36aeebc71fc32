/*
 * Lets the user create or edit a delivery address made of a name, a mobile number, an optional
 * phone and a three-level region choice. The intent's "address" extra picks edit or add mode, and
 * init wires three cascading spinners and requests the whole region list. When the list arrives,
 * parseRegionInfo fills the first level, and selectQX, selectXQ and selectGZ rebuild each lower
 * level from list_region by parent_id and remember the chosen ids. save validates the form, reads
 * the final ids from the spinners and sends an add or edit request. A successful reply sets result
 * 1001 and closes the screen.
 */
package com.lanrovia.gxclz.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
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

public class AddressEditActivity extends Activity implements OnClickListener,OnReceiveJSON,Url{
	private Net net;
	private LoadingDialog mLoadingDialog;
	private ImageButton ib_back;
	private EditText et_address_name;
	private EditText et_address_mobile;
	private EditText et_address_phone;
	private Button btn_save;
	private Spinner sp_quxian;
	private Spinner sp_xiaoqu;
	private Spinner sp_guizi;
	/**
	 * Flat list of every region row from the server. The three spinner lists are rebuilt from it
	 * by region_type and parent_id.
	 */
	private ArrayList<Region> list_region;
	/**
	 * Names shown in a spinner. The matching _id list holds the region id at the same index, so
	 * position n in a spinner maps to index n in its id list.
	 */
	private List<String> list_quxian;
	private List<String> list_xiaoqu;
	private List<String> list_guizi;
	private List<String> list_quxian_id;
	private List<String> list_xiaoqu_id;
	private List<String> list_guizi_id;
	/**
	 * Current choice at each level, where "" means none. They start as "" so the equals checks in
	 * the select methods work before anything is chosen.
	 */
	private String select_qx_id="";
	private String select_xq_id="";
	private String select_gz_id="";
	private ArrayAdapter<String> adapter_quxian;
	private ArrayAdapter<String> adapter_xiaoqu;
	private ArrayAdapter<String> adapter_guizi;
	
	/**
	 * Set to TYPE_EDIT when an address extra was passed, otherwise TYPE_ADD. It decides which
	 * request save sends.
	 */
	private int type;  //编辑or新建
	private static final int TYPE_EDIT=1;
	private static final int TYPE_ADD=2;
	private AddressModel address;
	
	/**
	 * Values captured by isValidate and then sent by save.
	 */
	private String address_name;
	private String address_mobile;
	private String address_phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_address_edit);
		init();
	}
	

	private void init(){
		
		// getSerializableExtra returns null when the extra is absent, which is how a null address
		// passed to startActivity gives add mode.
		address =(AddressModel) getIntent().getSerializableExtra("address");
		if(address==null){
			type = TYPE_ADD;
		}else{
			type = TYPE_EDIT;
		}
		
		net = Net.getInstance();
		mLoadingDialog = LoadingDialog.create(this, getResources().getString(
				R.string.loading));
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		
		et_address_name = (EditText) findViewById(R.id.et_address_name);
		et_address_mobile = (EditText) findViewById(R.id.et_address_mobile);
		et_address_phone = (EditText) findViewById(R.id.et_address_phone);
		sp_quxian = (Spinner) findViewById(R.id.sp_quxian);
		sp_xiaoqu = (Spinner) findViewById(R.id.sp_xiaoqu);
		sp_guizi = (Spinner) findViewById(R.id.sp_guizi);
		list_region = new ArrayList<Region>();
		list_quxian = new ArrayList<String>();
		list_xiaoqu = new ArrayList<String>();
		list_guizi = new ArrayList<String>();
		list_quxian_id = new ArrayList<String>();
		list_xiaoqu_id = new ArrayList<String>();
		list_guizi_id = new ArrayList<String>();
		adapter_quxian = new ArrayAdapter<String>(this,R.layout.simple_spinner_item);
		adapter_xiaoqu = new ArrayAdapter<String>(this,R.layout.simple_spinner_item);
		adapter_guizi = new ArrayAdapter<String>(this,R.layout.simple_spinner_item);
		adapter_quxian.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter_xiaoqu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter_guizi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_quxian.setAdapter(adapter_quxian);
		sp_xiaoqu.setAdapter(adapter_xiaoqu);
		sp_guizi.setAdapter(adapter_guizi);
		// Maps the selected position to the region id at the same index and loads the second level
		// for it.
		sp_quxian.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectQX(list_quxian_id.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		sp_xiaoqu.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectXQ(list_xiaoqu_id.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Records the third-level id for the entry the user picks.
		sp_guizi.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("test", "guiziid="+list_guizi_id.get(position));
				selectGZ(list_guizi_id.get(position));
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mLoadingDialog.show();
		net.doGetRegion(this);
	}
	
	/**
	 * One row of the region list. region_type "0", "1" and "2" mark the three levels, and
	 * parent_id links a row to its parent's region_id.
	 */
	class Region{
		String region_id;
		String parent_id;
		String region_name;
		String region_type;
		String agency_id; 
		String number;
	}
	
	/**
	 * Stores the third-level id and moves the spinner to it. The early return on an unchanged id
	 * stops the spinner's own callback from repeating the work after setSelection. For example,
	 * selectGZ("") clears the choice, and because no id equals "" the spinner is left where it is.
	 */
	private void selectGZ(String region_id){
		if(select_gz_id.equals(region_id)){
			return;
		}
		select_gz_id = region_id;
		if(sp_guizi==null||list_guizi_id==null||select_gz_id==null){
			return;
		}
		for(int i=0;i<list_guizi_id.size();i++){
			if(select_gz_id.equals(list_guizi_id.get(i))){
				sp_guizi.setSelection(i);
				return;
			}
		}
	}
	
	/**
	 * Works like selectGZ for the second level, then rebuilds the third level from rows with
	 * region_type "2" whose parent_id equals region_id. The early return keeps the listener from
	 * rebuilding the list when setSelection reports the same id.
	 */
	private void selectXQ(String region_id){
		if(select_xq_id.equals(region_id)){
			return;
		}
		// The old third-level entries are cleared first, so a stale list never stays paired with
		// the new second-level choice.
		list_guizi.clear();
		list_guizi_id.clear();
		adapter_guizi.clear();
		
		select_xq_id = region_id;
		if(sp_xiaoqu!=null&&list_xiaoqu_id!=null&&select_xq_id!=null){
			for(int i=0;i<list_xiaoqu_id.size();i++){
				if(select_xq_id.equals(list_xiaoqu_id.get(i))){
					sp_xiaoqu.setSelection(i);
					break;
				}
			}
		}
		
		for(int i=0;i<list_region.size();i++){
			if(list_region.get(i).region_type.equals("2")&&list_region.get(i).parent_id.equals(region_id)){
				list_guizi.add(list_region.get(i).region_name);
				list_guizi_id.add(list_region.get(i).region_id);
			}
		}
		for(int i=0;i<list_guizi.size();i++){
			adapter_guizi.add(list_guizi.get(i));
		}
		adapter_guizi.notifyDataSetChanged();
		// Resets the third-level choice to none. The spinner's own callback then reports whichever
		// entry it shows.
		selectGZ("");
	}
	
	/**
	 * First-level version of the cascade: it moves the spinner, rebuilds the second level from
	 * region_type "1" children of region_id, then passes control down to selectXQ.
	 */
	private void selectQX(String region_id){
		if(select_qx_id.equals(region_id)){
			return;
		}
		list_xiaoqu.clear();
		list_xiaoqu_id.clear();
		adapter_xiaoqu.clear();
		
		select_qx_id = region_id;
		if(sp_quxian!=null&&list_quxian_id!=null&&select_qx_id!=null){
			for(int i=0;i<list_quxian_id.size();i++){
				if(select_qx_id.equals(list_quxian_id.get(i))){
					sp_quxian.setSelection(i);
					break;
				}
			}
		}
		
		for(int i=0;i<list_region.size();i++){
			if(list_region.get(i).region_type.equals("1")&&list_region.get(i).parent_id.equals(region_id)){
				list_xiaoqu.add(list_region.get(i).region_name);
				list_xiaoqu_id.add(list_region.get(i).region_id);
			}
		}
		
		for(int i=0;i<list_xiaoqu.size();i++){
			adapter_xiaoqu.add(list_xiaoqu.get(i));
		}
		adapter_xiaoqu.notifyDataSetChanged();
		// The second spinner keeps its position (and so reports no new selection) when its list
		// changes, so the third level is filled for the entry it now shows; "" when there is none.
		selectXQ(list_xiaoqu_id.size() > 0 ? list_xiaoqu_id.get(0) : "");
	}
	
	/**
	 * Replaces list_region with the "data" array and rebuilds only the first level. The lower
	 * levels fill once a first-level entry is selected. A missing array leaves every list empty,
	 * and a row missing any of the six keys throws JSONException, which onReceiveJSON catches.
	 */
	private void parseRegionInfo(JSONObject json) throws JSONException{
		JSONArray region_info = json.optJSONArray("data");
		if(list_region.size()>0){
			list_region.clear();
		}
		if(region_info!=null){
			for(int i=0;i<region_info.length();i++){
				JSONObject region_json = region_info.getJSONObject(i);
				Region region = new Region();
				region.region_id = region_json.getString("region_id");
				region.parent_id = region_json.getString("parent_id");
				region.region_name = region_json.getString("region_name");
				region.region_type = region_json.getString("region_type");
				region.agency_id = region_json.getString("agency_id");
				region.number = region_json.getString("number");
				list_region.add(region);
			}
		}
		list_quxian.clear();
		list_quxian_id.clear();
		adapter_quxian.clear();
		for(int i=0;i<list_region.size();i++){
			if(list_region.get(i).region_type.equals("0")){
				list_quxian.add(list_region.get(i).region_name);
				list_quxian_id.add(list_region.get(i).region_id);
			}
		}
		
		for(int i=0;i<list_quxian.size();i++){
			adapter_quxian.add(list_quxian.get(i));
		}
		adapter_quxian.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing unless isValidate passes. The loading dialog stays up until onReceiveJSON or
	 * onPostException dismisses it.
	 */
	private void save(){
		if(!isValidate()){
			return;
		}
		mLoadingDialog.show();
		if(type==TYPE_EDIT){
			// address is non-null here because TYPE_EDIT is only set when the extra was present.
			net.doEditAddr(this, address.getId(), address_name, address_mobile, address_phone, select_qx_id, select_xq_id, select_gz_id);
		}else if(type==TYPE_ADD){
			net.doAddAddr(this, address_name, address_mobile, address_phone, select_qx_id, select_xq_id, select_gz_id);
		}
	}
	
	/**
	 * Checks the fields in order and stops at the first failure with a toast. The trimmed name
	 * must be non-empty and at most 5 characters, so a 6-character name fails. The phone is
	 * neither trimmed nor checked. The region ids are then taken from the current spinner
	 * positions, which override the remembered ones.
	 */
	private boolean isValidate(){
		address_name = et_address_name.getText().toString().trim();
		address_mobile = et_address_mobile.getText().toString().trim();
		address_phone = et_address_phone.getText().toString();
		if(StringUtils.isEmpty(address_name)){
			Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(address_name.length()>5){
			Toast.makeText(this, "收货人姓名长度不能超过五个字符", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(StringUtils.isEmpty(address_mobile)){
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!NetUtils.isMobileNumber(address_mobile)) {
			Toast.makeText(this, getResources().getString(R.string.register_input_right_mobile), Toast.LENGTH_SHORT).show();
			return false;
		}
		
		// getSelectedItemPosition returns -1 when nothing is selected. The bounds check then keeps
		// the previously remembered id.
		if(list_quxian!=null&&sp_quxian!=null&&sp_quxian.getSelectedItemPosition()>=0&&sp_quxian.getSelectedItemPosition()<list_quxian.size()){
			select_qx_id = list_quxian_id.get(sp_quxian.getSelectedItemPosition());
		}
		
		if(list_xiaoqu!=null&&sp_xiaoqu!=null&&sp_xiaoqu.getSelectedItemPosition()>=0&&sp_xiaoqu.getSelectedItemPosition()<list_xiaoqu.size()){
			select_xq_id = list_xiaoqu_id.get(sp_xiaoqu.getSelectedItemPosition());
		}
		
		if(list_guizi!=null&&sp_guizi!=null&&sp_guizi.getSelectedItemPosition()>=0&&sp_guizi.getSelectedItemPosition()<list_guizi.size()){
			select_gz_id = list_guizi_id.get(sp_guizi.getSelectedItemPosition());
		}
		Log.e("test", "qxid="+select_qx_id);
		Log.e("test", "xqid="+select_xq_id);
		Log.e("test", "gzid="+select_gz_id);
		// A level whose list is empty leaves its id as "", so saving is blocked with that level's
		// message.
		if(StringUtils.isEmpty(select_qx_id)){
			Toast.makeText(this, "请选择区县", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(StringUtils.isEmpty(select_xq_id)){
			Toast.makeText(this, "请选择小区", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(StringUtils.isEmpty(select_gz_id)){
			Toast.makeText(this, "请选择柜子", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_back:
			finish();
			break;
		case R.id.btn_save:
			save();
			break;
		}

	}

	/**
	 * Pass null to add a new address. After a successful save, the caller gets result code 1001
	 * for request code 1000.
	 */
	public static void startActivity(Activity from, AddressModel address){
		Intent intent = new Intent(from, AddressEditActivity.class);
		intent.putExtra("address", address);
		from.startActivityForResult(intent, 1000);
	}


	@Override
	public void onReceiveJSON(JSONObject json) {
		try {
		mLoadingDialog.dismiss();
		
			String requestRef = json.getString("requestRef");
			Log.e("test","kKey_requestRef:"+requestRef);
			if (requestRef == null) {
				Log.e("test","no requestRef");
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=addrall")) {
				if (json.getInt("status") == 1) {//OK
					parseRegionInfo(json);
					// In edit mode the saved city, district and community ids are selected in
					// cascade order, because each call fills the list the next call searches. The
					// text fields are filled afterwards.
					if(address!=null){
						selectQX(address.getCity());
						selectXQ(address.getDistrict());
						selectGZ(address.getCommunity());
						et_address_name.setText(address.getName());
						et_address_mobile.setText(address.getMobile());
						et_address_phone.setText(address.getPhone());
					}
				}else {
					// When NetUtils.showResultMsg returns false, a generic dialog showing the
					// status code is shown instead.
					if(!NetUtils.showResultMsg(this, json)){
						Utils.showMessage(this, "", "区县信息获取失败，错误码"+json.getInt("status"));
					}
				}
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=addradd")) {
				if (json.getInt("status") == 1) {//OK
					// The result is set and the screen closed only when the user dismisses the
					// success dialog.
					Utils.showMessage(this, "", "地址已成功添加",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							setResult(1001, intent);
							finish();
							dialog.dismiss();
						}
					});
				}else {
					if(!NetUtils.showResultMsg(this, json)){
						Utils.showMessage(this, "", "地址添加失败，错误码"+json.getInt("status"));
					}
				}
			} else if (requestRef.equals("http://www.shop-api.example:8810/index.php?m=Home&c=Personinfo&a=addredit")) {
				if (json.getInt("status") == 1) {//OK
					// Same flow as a successful add: the result code 1001 and finish wait for the
					// dialog button.
					Utils.showMessage(this, "", "地址已成功修改",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							setResult(1001, intent);
							finish();
							dialog.dismiss();
						}
					});
				}else {
					if(!NetUtils.showResultMsg(this, json)){
						Utils.showMessage(this, "", "地址修改失败，错误码"+json.getInt("status"));
					}
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.data_error), Toast.LENGTH_LONG).show();
		}
		
	}


	@Override
	public void onPostException(Exception e) {
		// A network failure on the region, add or edit request ends here. Only the dialog is
		// closed, and the form keeps its input.
		mLoadingDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.net_error),Toast.LENGTH_LONG).show();
	}
}

/*
 * Lists the user's delivery addresses from the server and lets the user pick, add or delete one.
 * onResume starts a background POST whose reply reaches the main-thread handler, which rebuilds
 * the shared list and hands it to the adapter. Tapping a row has one of two effects: when the
 * intent's page extra names ConfirmOrderActivity, the address goes back to that caller; otherwise
 * it is stored as the default. A delete posts the row's id and, on success, starts a fresh fetch
 * through the same handler.
 */
package com.pelvofen.yunshangcanting.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvofen.yunshangcanting.R;
import com.pelvofen.yunshangcanting.adapters.AddressAdapter;
import com.pelvofen.yunshangcanting.config.ParamConfig;
import com.pelvofen.yunshangcanting.imp.Callback;
import com.pelvofen.yunshangcanting.utils.OkHttpUtils;
import com.pelvofen.yunshangcanting.utils.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddListActivity extends BaseActivity implements View.OnClickListener, Callback {
	ImageView img_left;//左侧按钮
	TextView txt_title;
	/**
	 * Rows of the address list; each map holds the keys defaultaddr, doorNo, linkPerson, id, tel,
	 * sex and name as strings, filled only in the handler's case 1.
	 */
	List<HashMap<String, Object>> list;
	AddressAdapter addressAdapter;
	ListView listView_address;
	Button btn_addNew;//添加新地址按钮
	Intent intent;
	/**
	 * Name of the calling screen from the intent's page extra; getStringExtra gives null when it
	 * is absent, which the item handler treats as no match.
	 */
	String page = "";
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_add_list);
		img_left = (ImageView) findViewById(R.id.img_title_left);
		txt_title = (TextView) findViewById(R.id.txt_title_middle);
		btn_addNew = (Button) findViewById(R.id.btn_addNew);
		listView_address = (ListView) findViewById(R.id.list_address);
	}
	
	@Override
	protected void initData() {
		txt_title.setText("收货地址");
		list = new ArrayList<>();
		addressAdapter = new AddressAdapter(this,this);
		listView_address.setAdapter(addressAdapter);
		page = getIntent().getStringExtra("page");
	}
	
	@Override
	protected void initListener() {
		img_left.setOnClickListener(this);
		btn_addNew.setOnClickListener(this);
		listView_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg) {
				// Reads the seven fields from the tapped row; every map built in the handler has
				// all of them, so none of these toString calls sees a null.
				String defaultaddr = list.get(position).get("defaultaddr").toString();
				String doorNo = list.get(position).get("doorNo").toString();
				String linkPerson = list.get(position).get("linkPerson").toString();
				String id = list.get(position).get("id").toString();
				String tel = list.get(position).get("tel").toString();
				String sex = list.get(position).get("sex").toString();
				String name = list.get(position).get("name").toString();
				// Selection mode: when opened by the order confirmation screen, the address is
				// returned as result extras instead of becoming the default.
				if (!TextUtils.isEmpty(page) && page.equals("ConfirmOrderActivity")) {
					intent = new Intent();
					intent.putExtra("defaultaddr", defaultaddr);
					intent.putExtra("doorNo", doorNo);
					intent.putExtra("linkPerson", linkPerson);
					intent.putExtra("id", id);
					intent.putExtra("tel", tel);
					intent.putExtra("sex", sex);
					intent.putExtra("name", name);
					intent.setClass(AddListActivity.this, ConfirmOrderActivity.class);
					setResult(RESULT_OK, intent);
					finishActivity(400);
					finish();
				} else {
					HashMap<String, Object> map = new HashMap<>();
					map.put("defaultaddr", defaultaddr);
					map.put("doorNo", doorNo);
					map.put("linkPerson", linkPerson);
					map.put("id", id);
					map.put("tel", tel);
					map.put("sex", sex);
					map.put("name", name);
					boolean add = UserManager.setDefaultAddress(map);
					if (add) {
						Toast.makeText(AddListActivity.this, "设为当前默认地址", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left:
			// Leaving by the back image reports RESULT_CANCELED, so a caller waiting for an
			// address gets no extras.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_addNew:
			Intent intent = new Intent(this,NewAddActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also shows addresses added in NewAddActivity, which is started
		// without a result.
		getAddressList();
	}
	
	/*获得地址列表*/
	private void getAddressList() {
		// The request runs off the main thread. The handler gets what 1 with the raw body, or what
		// 0 when the body is empty; an exception is only printed and sends nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = ParamConfig.HTTP_URL + "cust/findadr";
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("deviceType", "android");
					jsonObject.put("custname", UserManager.getUserName());
					jsonObject.put("loginno", UserManager.getLoginNo());
					jsonObject.put("custid", UserManager.getUserId());
					OkHttpUtils okHttpUtils = new OkHttpUtils(AddListActivity.this);
					String result = okHttpUtils.OkHttpByPost(jsonObject.toString(), url);
					if (!TextUtils.isEmpty(result)) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/*适配器点击监听*/
	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.txt_delete:
			// The tapped view's tag must hold the row position as an Integer; it picks the row
			// whose id is sent for deletion.
			deleteAddress(list.get((int)v.getTag()).get("id").toString());
			break;
		default:
			break;
		}
	}
	/*删除地址*/
	private void deleteAddress(final String addID) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = ParamConfig.HTTP_URL + "cust/deladr";
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("deviceType", "android");
					jsonObject.put("custname", UserManager.getUserName());
					jsonObject.put("loginno", UserManager.getLoginNo());
					jsonObject.put("custid", UserManager.getUserId());
					jsonObject.put("id", addID);
					OkHttpUtils okHttpUtils = new OkHttpUtils(AddListActivity.this);
					String result = okHttpUtils.OkHttpByPost(jsonObject.toString(), url);
					// An empty body sends no message; resultCode 200 sends what 2, which reloads
					// the list, and any other code sends what 0.
					if (!TextUtils.isEmpty(result)) {
						JSONObject jo = new JSONObject(result);
						if ("200".equals(jo.getString("resultCode"))) {
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Bound to the main looper so toasts and adapter updates requested by the worker threads run
	 * on the UI thread. As a field it exists before onResume starts the first fetch.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(AddListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				try {
					list.clear();
					addressAdapter.notifyDataSetChanged();
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if ("200".equals(jsonObject.getString("resultCode"))) {
						// Expected shape is data.address as an array of objects; getString throws
						// for any missing field, and the catch then skips setList for this fetch.
						JSONArray addarray = jsonObject.getJSONObject("data").getJSONArray("address");
						for (int i = 0; i < addarray.length(); i++) {
							JSONObject json_add = addarray.getJSONObject(i);
							String defaultaddr = json_add.getString("defaultaddr");
							String doorNo = json_add.getString("doorNo");
							String linkPerson = json_add.getString("linkPerson");
							String id = json_add.getString("id");
							String tel = json_add.getString("tel");
							String sex = json_add.getString("sex");
							String name = json_add.getString("name");
							HashMap<String, Object> map = new HashMap<>();
							map.put("defaultaddr", "" + defaultaddr);
							map.put("doorNo", "" + doorNo);
							map.put("linkPerson", "" + linkPerson);
							map.put("id", "" + id);
							map.put("tel", "" + tel);
							map.put("sex", "" + sex);
							map.put("name", "" + name);
							list.add(map);
						}
						// When no default is stored yet, the first fetched address becomes the
						// default.
						if (list.size() > 0 && null == UserManager.getDefaultAddress()) {
							UserManager.setDefaultAddress(list.get(0));
						}
						addressAdapter.setList(list);
					} else {
						Toast.makeText(AddListActivity.this, "获取数据失败:" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(AddListActivity.this, "删除订单成功:", Toast.LENGTH_SHORT).show();
				// After a successful delete the whole list is fetched again rather than the row
				// being removed locally.
				getAddressList();
				break;
			default:
				break;
			}
		}
	};
}

/*
 * Composes and publishes a post made of optional text plus either the chosen images or one video,
 * depending on the "type" extra. Images are kept in the shared MyApplication.tagObjectList, and
 * the video path is taken from the first picked album file. Pressing save runs two requests in
 * order. upLoadImg uploads the local files and swaps in the returned URLs, then postUpload builds
 * the post JSON from those URLs and sends it. On success it opens ShareSuccessActivity with the
 * new post id, and mode, set from the intent, picks the layout type name sent with the post.
 */
package com.ixvenor.bbs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lzy.okgo.model.Response;
import com.ixvenor.bbs.adapter.SmallPictureRecyclerAdapter;
import com.ixvenor.bbs.entity.BBSGoodsObject;
import com.ixvenor.bbs.entity.BBSImageObject;
import com.ixvenor.ckc.BaseActivity;
import com.ixvenor.ckc.MyApplication;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Constant;
import com.ixvenor.customview.ActionBar;
import com.ixvenor.http.HttpPath;
import com.ixvenor.http.HttpUtils;
import com.ixvenor.http.MyCallback;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;
import com.ixvenor.widget.MyToast;
import com.yanzhenjie.album.AlbumFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//文本编辑页
public class TextEditingActivity extends BaseActivity {

	private EditText editView;
	private RecyclerView recycler;

	private String type = "text";// 图片或视频或文本  text image video
	private int mode = 0;// 0单张 1多张 2三张 3正方形 4视频
	/**
	 * Local path of the picked video until the upload succeeds, then the URL returned by the
	 * server.
	 */
	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_editing);
	}

	@Override
	protected void initViews() {
		super.initViews();
		bar = (ActionBar) findViewById(R.id.text_edit_bar);
		editView = (EditText) findViewById(R.id.text_edit);
		recycler = (RecyclerView) findViewById(R.id.picture_in_text);
	}

	@Override
	protected void initData() {
		super.initData();
		// Needs a "type" extra of "text", "image" or "video"; each later step branches on it.
		type = getIntent().getStringExtra("type");

		if (type.equals("video")) {
			mode = 4;
			// Only the first picked file is used as the video.
			ArrayList<AlbumFile> mAlbumFiles = getIntent().getParcelableArrayListExtra(Constant.OBJECT);
			videoPath = mAlbumFiles.get(0).getPath();
		}
		if (type.equals("image")) {
			// mode defaults to 0, a single image, when the intent carries none.
			mode = getIntent().getIntExtra("mode", 0);
			setPicture();
		}
	}

	@Override
	protected void initEventListeners() {
		super.initEventListeners();
		bar.setOnSaveClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving always uploads first; the post itself is sent only from the upload
				// callback.
				upLoadImg();
			}
		});
	}

	/**
	 * 选择的图片缩略图的显示
	 */
	private void setPicture() {
		SmallPictureRecyclerAdapter adapter = new SmallPictureRecyclerAdapter(this);
		LinearLayoutManager smallMode = new LinearLayoutManager(this);
		smallMode.setOrientation(LinearLayoutManager.HORIZONTAL);
		recycler.setLayoutManager(smallMode);
		recycler.setAdapter(adapter);
	}

	// 提交上传
	private void upLoadImg() {
		// For "text" the list stays empty, and the upload call is still made before the post.
		List<String> paths = new ArrayList<>();
		if (type.equals("image")) {
			for (int i = 0; i < MyApplication.tagObjectList.size(); i++) {
				paths.add(MyApplication.tagObjectList.get(i).getImageUrl());
			}
		}
		if (type.equals("video")) {
			paths.add(videoPath);
		}
		HttpUtils.upLoadImg(paths, new MyCallback(TextEditingActivity.this) {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				if (portal.isOK()) {
					try {
						JSONArray imageUrl = portal.getResultArray();

						if (type.equals("image")) {
							// Returned URLs are matched to images by index, so entry i's local
							// path is replaced with URL i, taking the response to be in the order
							// the paths were sent.
							for (int i = 0; i < MyApplication.tagObjectList.size(); i++) {
								String path = imageUrl.get(i).toString();
								MyApplication.tagObjectList.get(i).setImageUrl(path);
							}
						}
						if (type.equals("video")) {
							videoPath = imageUrl.getString(0);
						}

						// Runs only after every URL is stored, since getPostParams reads them; any
						// exception here, including a shorter URL array, is printed and the post
						// is not sent.
						postUpload();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 贴文发布
	private void postUpload() throws Exception {
		HttpUtils.post(HttpPath.postAdd, getPostParams(), new MyCallback(TextEditingActivity.this) {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				// A failed publish only shows the server message, and tagObjectList keeps the
				// remote URLs it received.
				if (!portal.isOK()) {
					MyToast.sendToast(TextEditingActivity.this, portal.getMsg());
				} else {
					try {
						String id = portal.getResultObject().getString("id");
						StartUtil start = new StartUtil(TextEditingActivity.this);
						start.putExtra("postId", id);
						start.startActivity(ShareSuccessActivity.class);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private JSONObject getPostParams() throws Exception {
		Gson gson = new Gson();

		String cStr = editView.getText().toString();
		JSONObject params = new JSONObject();

		JSONArray contents = new JSONArray();
		// Text goes first in contents and is left out when TextUtil.isString rejects it.
		if (TextUtil.isString(cStr)) {
			JSONObject content = new JSONObject();
			content.put("content", cStr);
			content.put("type", "text");
			contents.put(content);
		}
		
		// A video becomes one content entry whose image.imageUrl holds the uploaded video URL.
		if (type.equals("video")) {
			JSONObject content = new JSONObject();
			content.put("type", type);
			JSONObject image = new JSONObject();
			image.put("imageUrl", videoPath);
			content.put("image", image);
			contents.put(content);
		}

		if (type.equals("image")) {
			for (int i = 0; i < MyApplication.tagObjectList.size(); i++) {
				BBSImageObject tag = MyApplication.tagObjectList.get(i);
				
				JSONObject content = new JSONObject();
				content.put("type", type);
				JSONObject image = new JSONObject();
				image.put("imageUrl", tag.getImageUrl());
				// labelList is written only for images that have labels; each label is the Gson
				// form of its BBSGoodsObject, read back as a JSONObject.
				if(tag.getLabelList() != null && tag.getLabelList().size() >0){
					JSONArray labels = new JSONArray();
					for (int j = 0; j < tag.getLabelList().size(); j++) {
						BBSGoodsObject goods = tag.getLabelList().get(j);
						JSONObject label = new JSONObject(gson.toJson(goods));
						labels.put(label);
					}
					image.put("labelList", labels);
				}
				content.put("image", image);
				contents.put(content);
			}
		} 

		params.put("contents", contents);
		// The post type comes from mode, not from the text, image or video type.
		params.put("type", getModeType());
		JSONObject user = new JSONObject();
		// Needs a stored user, whose id is sent as userInfo.memberId.
		user.put("memberId", MyApplication.getStoredUser().getUserId());
		params.put("userInfo", user);

		return params;
	}

	/**
	 * Maps mode 0 to 4 to the server's layout names; any other value yields an empty string.
	 */
	private String getModeType() {
		String type = "";
		switch (mode) {
		case 0:
			type = "single_graph";
			break;
		case 1:
			type = "multiple_graphs";
			break;
		case 2:
			type = "three_graph";
			break;
		case 3:
			type = "square_graph";
			break;
		case 4:
			type = "video";
		default:
			break;
		}
		return type;
	}
}

/*
 * Renders the rows of the shared RecyclerAdapter whose type is Recycler.ACCOUNTDATAV3, each one an
 * editable account attribute. setView hides the text, image and toggle layouts and then shows one
 * of them according to the attribute key. The mobile, birth and area rows reuse the plain text row
 * and then change its behavior. The image row opens an Album picker and keeps the chosen file path
 * in the image view's tag. Afterwards, getValue turns the row's current input into a JSON object,
 * an error object or null. Holders take their context as a LoginQuickActivity and use its date
 * picker and wheel.
 */
package com.ixvenor.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.internal.LinkedTreeMap;
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.CkRequest;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.AccountObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.user.LoginQuickActivity;
import com.ixvenor.utils.CheckUtil;
import com.ixvenor.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.ImageMultipleWrapper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDataDelegate extends AdapterDelegate<List<MainRecycler>> {

    private RecyclerAdapter adapter;
    /**
     * Set during each bind and read straight away by setView; later calls such as getValue use the
     * holder's own attr and type instead.
     */
    private MainRecycler mainRecycler;

    public AccountDataDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.ACCOUNTDATAV3;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new AccountDataHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_account_data, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        mainRecycler = items.get(position);
        AccountDataHolder account = (AccountDataHolder) holder;
        account.setView();
    }


    public class AccountDataHolder extends RecyclerView.ViewHolder{

        private TextView name,phone,state;
        private EditText edit;
        private View line;
        /**
         * The cast means these rows can only be inflated inside a LoginQuickActivity; any other
         * context throws ClassCastException.
         */
        private LoginQuickActivity context;
        private AccountObject.Attribute attr;
        /**
         * The attribute key is kept so that getValue, which runs after binding, knows how to read
         * the row.
         */
        private String type;
        private LinearLayout content_layout,image_layout,encryption_layout;
        private CircleImageView imageView;
        private ToggleButton toggle;

        public AccountDataHolder(View itemView) {
            super(itemView);
            context = (LoginQuickActivity)itemView.getContext();
            name = (TextView)itemView.findViewById(R.id.account_data_name);
            edit = (EditText)itemView.findViewById(R.id.account_data_edit);
            phone = (TextView)itemView.findViewById(R.id.account_data_phone);
            line = (View)itemView.findViewById(R.id.account_data_line);
            state = (TextView)itemView.findViewById(R.id.account_data_state);
            content_layout = (LinearLayout)itemView.findViewById(R.id.account_content_layout);
            image_layout = (LinearLayout)itemView.findViewById(R.id.account_image_layout);
            encryption_layout = (LinearLayout)itemView.findViewById(R.id.account_encryption_layout);
            imageView = (CircleImageView)itemView.findViewById(R.id.account_data_img);
            toggle = (ToggleButton)itemView.findViewById(R.id.account_data_toggle);
        }

        public void setView(){
            attr = (AccountObject.Attribute)mainRecycler.getValue();
            type = attr.getKey();
            // All three layouts are hidden first because a recycled holder may still show the
            // layout of the attribute it was bound to before.
            int visibility = View.GONE;
            content_layout.setVisibility(visibility);
            image_layout.setVisibility(visibility);
            encryption_layout.setVisibility(visibility);
            // The switch is on the attribute key; "email", "name" and all other keys fall to the
            // default plain text row.
            switch (type){
                case "image":
                    showImage();
                    break;
                case "encrypt":
                    showEncryption();
                    break;
                case "mobile":
                    showMobile();
                    break;
                case "birth":
                    showBirth();
                    break;
                case "area":
                    showArea();
                    break ;
                default:
                    showValue();
            }
        }

        private void showValue(){
            content_layout.setVisibility(View.VISIBLE);
            // A recycled row may hold the mobile row's label and a birth or area row's picker.
            phone.setVisibility(View.GONE);
            edit.setFocusableInTouchMode(true);
            edit.setOnClickListener(null);
            // INVISIBLE rather than GONE keeps the space of the required marker, so the labels
            // line up whether or not it is shown.
            if (attr.isCommunityRequired()){
                state.setVisibility(View.VISIBLE);
            }else {
                state.setVisibility(View.INVISIBLE);
            }
            name.setText(attr.getName());
            String eStr ="";
            // A value that is not a String, such as a map or a boolean, is treated as empty and
            // gets a hint instead of text.
            if (attr.getValue()!=null && attr.getValue() instanceof String){
                eStr = attr.getValue().toString();
            }
            if (TextUtil.isString(eStr)) {
                edit.setText(eStr);
            }else {
                setHint(edit,attr.getKey());
            }
            // The bottom row of the list has no divider.
            if (mainRecycler.isBottom()){
                line.setVisibility(View.GONE);
            }else{
                line.setVisibility(View.VISIBLE);
            }
            // Attributes flagged isLook are shown read-only.
            edit.setEnabled(!attr.isLook());
        }

        private void showImage(){
            image_layout.setVisibility(View.VISIBLE);
            // The stored image is loaded only when a value exists.
            if (attr.getValue()!=null)
                ImageLoader.getInstance().displayImage(attr.getValue().toString(),imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAlbum();
                }
            });
            imageView.setEnabled(!attr.isLook());
        }

        private void showEncryption(){
            encryption_layout.setVisibility(View.VISIBLE);
            // The toggle is set only when the value is a Boolean.
            if (attr.getValue()!=null && attr.getValue() instanceof Boolean)
                toggle.setChecked((boolean)attr.getValue());
            toggle.setEnabled(!attr.isLook());
        }

        private void showMobile(){
            showValue();
            // The phone label is shown and the field stays read-only, whatever isLook says.
            phone.setVisibility(View.VISIBLE);
            edit.setEnabled(false);
        }

        // A birthday that is already set can't be changed; otherwise it is picked from a date dialog
        private void showBirth(){
            showValue();
            // Any non-null value whose toString passes TextUtil.isString counts as already set.
            if (attr.getValue()!=null && TextUtil.isString(attr.getValue().toString())){
                edit.setEnabled(false);
            }else {
                edit.setEnabled(!attr.isLook());
                // Turning off focus in touch mode makes a tap fire the click listener and open the
                // date dialog instead of the keyboard.
                edit.setFocusableInTouchMode(false);
                edit.setHint(context.getString(R.string.account_data_3_hint));
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.showDatePicker(view);
                    }
                });
            }
        }

        private void showArea(){
            showValue();
            edit.setEnabled(!attr.isLook());
            edit.setFocusableInTouchMode(false);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getValue later reads the area id from this field's tag.
                    context.showWheel(view);
                }
            });
            if (attr.getValue()!=null){
                // A non-null area value is cast to the Gson map built from a JSON object. Its
                // names are joined as city, area, province; for example, cityName "A", areaName
                // "B" and provinceName "C" show as "ABC". A missing key adds nothing.
                LinkedTreeMap map = (LinkedTreeMap) attr.getValue();
                String cName,aName,pName;
                cName=aName=pName = "";
                if (map.containsKey("cityName")){ cName = map.get("cityName").toString();}
                if (map.containsKey("areaName")){ aName = map.get("areaName").toString();}
                if (map.containsKey("provinceName")){ pName = map.get("provinceName").toString();}
                String str = cName+aName+pName;
                edit.setText(str);
            }
        }

        private void startAlbum(){
            // Opens the album in multiple-choice mode with a limit of one file, the camera
            // allowed, two columns and request code CkRequest.IMAGE.
            Album.image(context)
                    .multipleChoice()
                    .requestCode(CkRequest.IMAGE)
                    .camera(true)
                    .columnCount(2)
                    .selectCount(1)
                    .onResult(new Action<ArrayList<AlbumFile>>() {
                        @Override
                        public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                            String path = result.get(0).getPath();
                            imageView.setTag(path);
                            ImageLoader.getInstance().displayImage("file://"+path,imageView);
                        }
                    })
                    .onCancel(new Action<String>() {
                        @Override
                        public void onAction(int requestCode, @NonNull String result) {

                        }
                    })
                    .start();
        }

        // Returns the attribute's value for submission, an error object, or null when nothing applies
        public JSONObject getValue(){
            JSONObject value = null;
            switch (type){
                // The mobile attribute always yields null.
                case "mobile":
                    break;
                case "area":
                    // Example: a tag of "12" gives id 12 and
                    // {"attribute":"memberAttribute_<id>","value":12}; with no tag, id stays -1
                    // and the result comes from getError().
                    int id = -1;
                    if (edit.getTag()!=null) {
                        id = Integer.valueOf(edit.getTag().toString());
                    }
                    if (id!=-1){
                        value = getValue(id);
                    }else {
                        value = getError();
                    }
                    break;
                case "image":
                    // Only a newly picked image is on the tag; with only a stored image URL, the
                    // result comes from getError(), which gives null here because the stored value
                    // is not null.
                    if (imageView.getTag()!=null){
                        value = getValue(imageView.getTag().toString());
                    }else {
                        value = getError();
                    }
                    break;
                case "encrypt":
                    // The toggle state is always returned, whether checked or not.
                    value = getValue(toggle.isChecked());
                    break;
                case "email":
                    final String e = edit.getText().toString();
                    if (TextUtil.isString(e)){
                        // Text that fails CheckUtil.isMail gives an error with the point_mail
                        // message even for an optional attribute.
                        if (CheckUtil.isMail(e)){
                            value = getValue(e);
                        }else {
                            value = getError(context.getString(R.string.point_mail));
                        }
                    }else {
                        value = getError();
                    }
                    break;
                default:
                    final String str = edit.getText().toString();
                    if (TextUtil.isString(str)){
                        value = getValue(str);
                    }else {
                        value = getError();
                    }
                    break;
            }
            return value;
        }

        // Only a required attribute without a stored value counts as missing
        private JSONObject getError(){
            // In every other case the result is null.
            return (attr.isCommunityRequired() && attr.getValue()==null) ?
                    getError("") : null;
        }

        private JSONObject getError(String error){
            JSONObject v = new JSONObject();
            try {
                // When TextUtil.isString rejects the given text, the generic point_account_state
                // string is used as the error message.
                v.put("error",!TextUtil.isString(error)?
                        context.getString(R.string.point_account_state) : error);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return v;
        }

        private JSONObject getValue(Object value){
            JSONObject v = new JSONObject();
            try {
                // The key is built from the attribute id, for example id 7 gives
                // "memberAttribute_7"; image rows also get "image": true.
                v.put("attribute","memberAttribute_"+attr.getId());
                v.put("value",value);
                if (type.equals("image")) {
                    v.put("image",true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return v;
        }

        private void setHint(EditText edit,String type){
            // The old text is cleared. Only name and email get their own hints; any other key
            // keeps whatever hint the field already had.
            edit.setText("");
            if (type.equals("name")){
                edit.setHint(context.getString(R.string.ac_hint_name));
            }
            if (type.equals("email")){
                edit.setHint(context.getString(R.string.ac_hint_mail));
            }
        }

    }

}

/*
 * Binds ACCOUNTDATA rows into a name label and an EditText, and reads edited values back out. For
 * each attribute type, setView decides whether the field shows a value, a hint, a date picker or
 * an area wheel. The adapter's isSave flag decides whether the field can be edited.
 * onBindViewHolder stores the row in the delegate-wide mainRecycler field and at once calls
 * setView, which reads that field, so the two must run in that order. getValue turns the bound
 * field back into {"attribute": "memberAttribute_<id>", "value": ...} or returns null when there
 * is nothing to send.
 */
package com.ixvenor.delegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.hannesdorfmann.adapterdelegates3.AdapterDelegate;
import com.ixvenor.account.AccountDataActivity;
import com.ixvenor.adapter.RecyclerAdapter;
import com.ixvenor.ckc.R;
import com.ixvenor.constant.Recycler;
import com.ixvenor.entity.AccountObject;
import com.ixvenor.entity.MainRecycler;
import com.ixvenor.utils.TextUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDataOldDelegate extends AdapterDelegate<List<MainRecycler>> {

    /**
     * One field shared by every holder of this delegate; it holds the current row only during the
     * bind call that set it.
     */
    private MainRecycler mainRecycler;
    /**
     * Supplies isSave, which unlocks birth, area and most text fields.
     */
    private RecyclerAdapter adapter;

    public AccountDataOldDelegate(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected boolean isForViewType(@NonNull List<MainRecycler> items, int position) {
        return items.get(position).getType() == Recycler.ACCOUNTDATA;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new AccountDataOldHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_account_old_data, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull List<MainRecycler> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        // Must be assigned before setView, which reads it instead of taking the row as a
        // parameter.
        mainRecycler = items.get(position);

        AccountDataOldHolder account = (AccountDataOldHolder) holder;
        account.setView();
    }

    public class AccountDataOldHolder extends RecyclerView.ViewHolder{

        private Context context;
        /**
         * attr and type are kept after binding so getValue can still read them when the form is
         * collected.
         */
        private AccountObject.Attribute attr;

        private TextView name;
        private EditText edit;

        private String type;

        public AccountDataOldHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            name = (TextView) itemView.findViewById(R.id.account_old_data_name);
            edit = (EditText) itemView.findViewById(R.id.account_old_data_edit);
        }

        public void setView(){
            // The row's value must be an AccountObject.Attribute, or this cast throws
            // ClassCastException.
            attr = (AccountObject.Attribute) mainRecycler.getValue();
            type = attr.getType();

            name.setText(attr.getName());

            // A null value becomes the empty string, so it takes the hint branch below rather than
            // being shown as text.
            String eStr = "";
            if(attr.getValue() != null){
                eStr = (attr.getValue()).toString();
            }

            if(TextUtil.isString(eStr)){
                // The stored codes "male" and "female" are shown as the labels 男 and 女; any other
                // non-empty value is shown as it is.
                if(eStr.equals("male")){
                    edit.setText("男");
                }else if(eStr.equals("female")){
                    edit.setText("女");
                }else{
                    edit.setText(eStr);
                }
            }else{
                // setHint also clears the text, so a recycled row does not keep the previous row's
                // value.
                setHint(edit, attr.getType());
            }

            // A recycled row may hold a birth or area row's picker and touch focus setting.
            edit.setFocusableInTouchMode(true);
            edit.setOnClickListener(null);

            // Mobile is always read-only, and getValue never returns it.
            if( attr.getType().equals("mobile") ){
                edit.setEnabled(false);
            }else if( attr.getType().equals("birth") ){
                // A birth date that is already stored is locked; only an empty birth field can be
                // picked, and only when isSave is true.
                if( TextUtil.isString(eStr) ){
                    edit.setEnabled(false);
                }else{
                    edit.setHint( context.getString(R.string.account_data_3_hint) );
                    // 判断是否存储标签,确定是否可编辑
                    if( adapter.isSave ){
                        edit.setEnabled(true);
                        // With touch focus off, a tap goes to the click listener and opens the
                        // picker instead of the keyboard.
                        edit.setFocusableInTouchMode(false);
                        edit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The cast requires the row to be inflated inside an
                                // AccountDataActivity; any other host throws ClassCastException on
                                // click.
                                AccountDataActivity activity = (AccountDataActivity) context;
                                activity.showDatePicker(view);
                            }
                        });
                    }else{
                        edit.setEnabled(false);
                    }
                }

            }else if( attr.getType().equals("area") ){
                // For area the value must be a LinkedTreeMap, or null when no area is set yet. Any
                // key that is missing leaves its part empty.
                LinkedTreeMap map =  (LinkedTreeMap) attr.getValue();

                String cName = "",
                        aName = "",
                        pName = "";
                if(map != null && map.containsKey("cityName")){
                    cName = map.get("cityName").toString();
                }
                if(map != null && map.containsKey("areaName")){
                    aName = map.get("areaName").toString();
                }
                if(map != null && map.containsKey("provinceName")){
                    pName = map.get("provinceName").toString();
                }

                // Parts are joined city, area, province with no separator; for example cityName
                // "A", areaName "B" and no provinceName gives "AB".
                String str = cName + aName + pName;
                edit.setText(str);

                // 判断是否存储标签,确定是否可编辑
                if( adapter.isSave ){
                    edit.setEnabled(true);
                    edit.setFocusableInTouchMode(false);
                    edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AccountDataActivity activity = (AccountDataActivity) context;
                            activity.showWheel(view);
                        }
                    });
                }else{
                    edit.setEnabled(false);
                }

            }else{
                // All other types are editable only while isSave is true, except gender, which
                // stays disabled because it shows a label rather than its code.
                if( adapter.isSave ){
                    if( attr.getType().equals("gender") ){
                        edit.setEnabled(false);
                    }else{
                        edit.setEnabled(true);
                    }
                }else{
                    edit.setEnabled(false);
                }
            }
        }

        /**
         * Reads type and attr from the last setView, so it must not be called before the holder
         * has been bound.
         */
        public JSONObject getValue(){
            JSONObject value = null;
            if( !type.equals("mobile") ) {

                if(type.equals("area")){
                    // The area id comes from the EditText's tag; with no tag it stays -1 and null
                    // is returned, and a non-numeric tag makes Integer.valueOf throw
                    // NumberFormatException.
                    int id = -1;

                    if(edit.getTag() != null){
                        id = Integer.valueOf(edit.getTag().toString());
                    }

                    if(id != -1){
                        value = new JSONObject();
                        try {
                            // For example, attribute id 7 gives the key "memberAttribute_7".
                            value.put("attribute", "memberAttribute_" + attr.getId());
                            value.put("value", id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }else{
                    // Other types send back the text currently shown in the field.
                    String str = edit.getText().toString();
                    // Gender shows a label for its stored code and is not edited here, so the
                    // stored code is sent back.
                    if (type.equals("gender") && attr.getValue() != null) {
                        str = attr.getValue().toString();
                    }

                    // Empty text yields null, so an unfilled field adds no entry.
                    if (TextUtil.isString(str)) {
                        value = new JSONObject();
                        try {
                            value.put("attribute", "memberAttribute_" + attr.getId());
                            value.put("value", str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return value;
        }

        /**
         * Only name and email get hint strings and gender gets an empty hint; any other type keeps
         * whatever hint the EditText already had.
         */
        private void setHint(EditText edit, String type){
            edit.setText("");
            if( type.equals("name") ){
                edit.setHint( context.getString(R.string.ac_hint_name) );
            }
            if( type.equals("gender") ){
                edit.setHint( "" );
            }
            if( type.equals("email") ){
                edit.setHint( context.getString(R.string.ac_hint_mail) );
            }
        }

    }
}

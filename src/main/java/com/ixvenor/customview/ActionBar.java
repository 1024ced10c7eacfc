/*
 * Reusable title bar that inflates the action_bar layout and reads XML attributes for the
 * visibility of each part, the back and search icons, the title and the save text. It then
 * installs default click handlers: back finishes the hosting activity, home starts MainActivity
 * with StartUtil flags and finishes, and bag opens ShoppingBagActivity. Callers may replace any
 * handler through the setOn…Click methods. One isSave flag is shared by the edit/save toggle, the
 * cart toggle, the delete/complete modes and setFavoriteVisible, so these calls change each
 * other's outcome. Back and home require the context to be an Activity.
 */
package com.ixvenor.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.ckc.MainActivity;
import com.ixvenor.ckc.R;
import com.ixvenor.product.ShoppingBagActivity;
import com.ixvenor.utils.CartUtil;
import com.ixvenor.utils.StartUtil;
import com.ixvenor.utils.TextUtil;

/**
 * 通用标题栏
 */

public class ActionBar extends RelativeLayout {
    private Context context;
    private ImageView back; //返回
    private TextView title; //标题
    private ImageView title_name; //标题图片
    private TextView save; //保存
    private ImageView home; //主页
    private RelativeLayout bag; //购物车
    private TextView bag_size; //购物车数量
    private View settingStatus; //设置小状态
    private ImageView setting; //设置
    private ImageView search; //搜索
    /**
     * Starts false; setSave and setCartComplete flip it, setDelete and setComplete force it, and
     * setFavoriteVisible and isSave() read it.
     */
    private boolean isSave = false; //判断是否要保存

    public ActionBar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Attaching to this view makes the layout's children ours, so the findViewById calls below
        // can find them; those lookups must come after this line.
        LayoutInflater.from(context).inflate(R.layout.action_bar, this, true);
        setBackgroundColor(getResources().getColor(R.color.bg_bar));

        back = (ImageView) findViewById(R.id.action_back);
        title = (TextView) findViewById(R.id.action_title);
        title_name = (ImageView) findViewById(R.id.action_title_name);
        save = (TextView) findViewById(R.id.action_save);
        home = (ImageView) findViewById(R.id.action_home);
        bag = (RelativeLayout) findViewById(R.id.action_bag);
        bag_size = (TextView) findViewById(R.id.action_bag_size);
        search = (ImageView) findViewById(R.id.action_search);
        setting = (ImageView) findViewById(R.id.action_setting);
        settingStatus = findViewById(R.id.setting_status);

        // Attribute defaults: back is visible and save is enabled unless set otherwise, every
        // other part is hidden, and the icons fall back to back and main_search.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);

        if (attributes != null) {
            boolean homeVisible = attributes.getBoolean(R.styleable.ActionBar_HomeVisible, false);
            setHomeVisible(homeVisible);

            boolean bagVisible = attributes.getBoolean(R.styleable.ActionBar_BagVisible, false);
            setBagVisible(bagVisible);

            boolean saveVisible = attributes.getBoolean(R.styleable.ActionBar_SaveVisible, false);
            setSaveVisible(saveVisible);

            boolean nameVisible = attributes.getBoolean(R.styleable.ActionBar_NameVisible, false);
            setNameVisible(nameVisible);

            boolean backVisible = attributes.getBoolean(R.styleable.ActionBar_BackVisible, true);
            setBackVisible(backVisible);

            boolean searchVisible = attributes.getBoolean(R.styleable.ActionBar_SearchVisible, false);
            setSearchVisible(searchVisible);

            boolean settingVisible = attributes.getBoolean(R.styleable.ActionBar_SettingVisible, false);
            setSettingVisible(settingVisible);

            boolean settingStatusVisible = attributes.getBoolean(R.styleable.ActionBar_SettingStatusVisible, false);
            setSettingStatusVisible(settingStatusVisible);

            boolean saveEnabled = attributes.getBoolean(R.styleable.ActionBar_SaveEnabled, true);
            setSaveEnabled(saveEnabled);

            int bIcon = attributes.getResourceId(R.styleable.ActionBar_BackIcon, R.mipmap.back);
            setBackResource(bIcon);

            int sIcon = attributes.getResourceId(R.styleable.ActionBar_SearchIcon, R.mipmap.main_search);
            setSearchResource(sIcon);

            String tStr = attributes.getString(R.styleable.ActionBar_Title);
            // The title is only replaced when TextUtil.isString accepts the attribute; otherwise
            // the layout's own text stays.
            if (TextUtil.isString(tStr)) {
                setTitle(tStr);
            }

            String sStr = attributes.getString(R.styleable.ActionBar_SaveTxt);
            if (TextUtil.isString(sStr)) {
                setSaveTxt(sStr);
            }

            // Recycled once all attributes are read; the TypedArray must not be touched after
            // this.
            attributes.recycle();
        }

        // Reads the cart count once at construction; it does not follow later cart changes unless
        // showSize is called again.
        showSize();

        setOnBackClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException on click if the bar was built with a
                // non-Activity context.
                Activity activity = (Activity) context;
                activity.finish();
            }
        });

        setOnHomeClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StartUtil start = new StartUtil(context);
                // Flags are set on the StartUtil intent before starting MainActivity. The current
                // screen is then finished so that back does not return to it.
                start.setFlags();
                start.startForActivity(MainActivity.class);
                Activity activity = (Activity) context;
                activity.finish();
            }
        });

        setOnBagClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StartUtil start = new StartUtil(context);
                start.startForActivity(ShoppingBagActivity.class);
            }
        });
    }

    /**
     * 刷新购物车Size
     */
    public void showSize() {
        // Writes the CartUtil singleton's count as text, for example 3 becomes "3". It never
        // changes the bag's visibility.
        bag_size.setText(String.valueOf(CartUtil.getInstance().getCartSize()));
    }

    /**
     * 在代码中设置Title
     *
     * @param str
     */
    public void setTitle(String str) {
        title.setText(str);
    }

    /**
     * 切换编辑/保存
     */
    public void setSave() {
        // Each call flips the label. From the initial false state the first call shows the save
        // text and sets the flag to true, and the next call shows edit and sets it back to false.
        if (isSave) {
            setSaveTxt(getResources().getString(R.string.edit));
            isSave = false;
        } else {
            setSaveTxt(getResources().getString(R.string.save));
            isSave = true;
        }
    }

    /**
     * 设置购物车完成
     */
    public void setCartComplete() {
        // Same toggle as setSave, but the true state shows the complete text. Both methods share
        // isSave, so mixing them continues from whichever state the other left.
        if (isSave) {
            setSaveTxt(getResources().getString(R.string.edit));
            isSave = false;
        } else {
            setSaveTxt(getResources().getString(R.string.complete));
            isSave = true;
        }
    }

    /**
     * 设置删除
     */
    public void setDelete() {
        // Enters delete mode by swapping search for save. setComplete below is the exact inverse.
        isSave = true;
        search.setVisibility(GONE);
        save.setVisibility(VISIBLE);
    }

    /**
     * 设置完成
     */
    public void setComplete() {
        isSave = false;
        search.setVisibility(VISIBLE);
        save.setVisibility(GONE);
    }

    /**
     * 设置喜好搜索按钮/完成
     *
     * @param visible
     */
    public void setFavoriteVisible(boolean visible) {
        // When visible, isSave picks which one button shows, save in delete mode and search
        // otherwise. When hidden, both are gone.
        if (visible) {
            if (isSave) {
                search.setVisibility(GONE);
                save.setVisibility(VISIBLE);
            } else {
                search.setVisibility(VISIBLE);
                save.setVisibility(GONE);
            }
        } else {
            search.setVisibility(GONE);
            save.setVisibility(GONE);
        }
    }

    /**
     * 设置保存字符串
     *
     * @param str
     */
    public void setSaveTxt(String str) {
        save.setText(str);
    }

    public boolean isSave() {
        return isSave;
    }

    /**
     * Overrides View.setSaveEnabled, which normally controls instance-state saving. Here it only
     * enables or disables the save button, and the view's own state-saving flag is left as it was.
     */
    @Override
    public void setSaveEnabled(boolean enabled) {
        save.setEnabled(enabled);
    }

    public void setBackResource(int resource) {
        back.setImageResource(resource);
    }

    public void setSearchEnabled(boolean enabled) {
        search.setEnabled(enabled);
    }

    public void setSearchResource(int resource) {
        search.setImageResource(resource);
    }

    /**
     * These visibility setters use GONE rather than INVISIBLE, so a hidden part frees its space in
     * the bar.
     */
    public void setSearchVisible(boolean visible) {
        if (visible) {
            search.setVisibility(VISIBLE);
        } else {
            search.setVisibility(GONE);
        }
    }

    public void setBackVisible(boolean visible) {
        if (visible) {
            back.setVisibility(VISIBLE);
        } else {
            back.setVisibility(GONE);
        }
    }

    public void setNameVisible(boolean visible) {
        if (visible) {
            title_name.setVisibility(VISIBLE);
        } else {
            title_name.setVisibility(GONE);
        }
    }

    public void setHomeVisible(boolean visible) {
        if (visible) {
            home.setVisibility(VISIBLE);
        } else {
            home.setVisibility(GONE);
        }
    }

    public void setBagVisible(boolean visible) {
        if (visible) {
            bag.setVisibility(VISIBLE);
        } else {
            bag.setVisibility(GONE);
        }
    }

    public void setSaveVisible(boolean visible) {
        if (visible) {
            save.setVisibility(VISIBLE);
        } else {
            save.setVisibility(GONE);
        }
    }

    public void setSettingVisible(boolean visible) {
        if (visible) {
            setting.setVisibility(VISIBLE);
        } else {
            setting.setVisibility(GONE);
        }
    }

    public void setSettingStatusVisible(boolean visible) {
        if (visible) {
            settingStatus.setVisibility(VISIBLE);
        } else {
            settingStatus.setVisibility(GONE);
        }
    }

    /**
     * 返回关闭
     *
     * @param click
     */
    public void setOnBackClick(OnClickListener click) {
        // Replaces the default handler that finishes the activity.
        back.setOnClickListener(click);
    }

    public void setOnHomeClick(OnClickListener click) {
        home.setOnClickListener(click);
    }

    public void setOnBagClick(OnClickListener click) {
        bag.setOnClickListener(click);
    }

    public void setOnSearchClick(OnClickListener click) {
        search.setOnClickListener(click);
    }

    public void setOnSaveClick(OnClickListener click) {
        save.setOnClickListener(click);
    }

    public void setOnSettingClick(OnClickListener click) {
        setting.setOnClickListener(click);
    }
}

/*
 * Builds in code a white, title-less dialog that lists five SDK test actions, and reports a tapped
 * row's position to the listener given through setOnItemClickListener before closing itself. The
 * order of the rows is what callers rely on: FloatManager switches on positions 0–4 in the same
 * order as the strings added in initUI. Sizes given to generateLayoutParams go through dp2Px,
 * which returns zero and negative values unchanged, so MATCH_PARENT and WRAP_CONTENT keep their
 * meaning.
 */
package io.fennemex.oversea.distribute.plugin.impl.sample;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class FloatMenuDialog extends Dialog{
    private Context context;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public FloatMenuDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(true);
        // requestWindowFeature must come before any content is set, so it is called here, before
        // onCreate calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built in onCreate, which runs on first show; the item listener field is
        // read only at tap time, so it may be set before or after show.
        initUI();
    }

    private void initUI() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT and MATCH_PARENT are -2 and -1, which dp2Px returns unchanged.
        linearLayout.setLayoutParams(generateLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int padding = dp2Px(8);
        linearLayout.setPadding(padding, padding, padding, padding);

        TextView tv_title = new TextView(context);
        tv_title.setLayoutParams(generateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv_title.setGravity(Gravity.CENTER_HORIZONTAL);
        tv_title.setText("SDK功能测试");
        tv_title.setTextColor(Color.parseColor("#ff0d9be1"));
        linearLayout.addView(tv_title);

        ListView listView = new ListView(context);
        listView.setDivider(new ColorDrawable(Color.parseColor("#ff0d9be1")));
        listView.setDividerHeight(dp2Px(1));
        List<String> datas = new ArrayList<>();
        // Each entry starts with a newline for spacing, then a title line and a description line;
        // this order fixes the positions that FloatManager handles.
        datas.add("\n测试记录\n点击显示母包测试记录及结果。");
        datas.add("\n测试onActivityResult\n点击弹出选择图片的界面，任意选择一张图片，用于测试是否正确接入onActivityResult。");
        datas.add("\n退出账号\n点击会退出当前登录账号，游戏通过logoutCallback监听会收到退出账号成功的通知，收到通知后，游戏需要回到主界面供用户重新登录。");
        datas.add("\n退出游戏框切换\n点击设置使用sdk退出框还是游戏自身的退出框，然后按手机返回键测试两种退出框是否完整接入。");
        datas.add("\n测试onNewIntent\n用于测试是否正确接入onNewIntent。");
        MenuAdapter adapter = new MenuAdapter(context, datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener runs before dismiss; with no listener set, the tap only
                // closes the dialog.
                if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(parent, view, position, id);
                dismiss();
            }
        });
        linearLayout.addView(listView, generateLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(linearLayout);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private LinearLayout.LayoutParams generateLayoutParams(int dpwidth, int dpheight) {
        return new LinearLayout.LayoutParams(dp2Px(dpwidth), dp2Px(dpheight));
    }

    private int dp2Px(float dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 1 dp at density 2.75 gives
        // 3.25, so 3, and 8 dp at density 1.5 gives 12.5, so 12.
        if (dpVal <= 0) return (int) dpVal;
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpVal * density + 0.5f);
    }

    /**
     * Shows each string in one TextView, reusing recycled rows; positions double as item ids.
     */
    private class MenuAdapter extends BaseAdapter {
        private Context context;
        private List<String> datas;

        private MenuAdapter(Context context, List<String> datas) {
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas == null ? 0:datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas == null ? null:datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            // Color and size are set only when a row is first made, since a recycled row keeps
            // them and only its text changes.
            if (convertView == null) {
                tv = new TextView(context);
                convertView = tv;
                tv.setTextColor(Color.parseColor("#303030"));
                tv.setTextSize(14);
            }else {
                tv = (TextView) convertView;
            }
            tv.setText(getItem(position).toString());
            return convertView;
        }
    }
}

/*
 * Builds a five-page emoji picker inside a ViewPager. The Emojicon list comes from the fragment
 * arguments, or from People.DATA when there are none. It is cut into pages of twenty, a shared
 * delete cell is appended to each page, and each page gets its own GridView and BaseEmojiAdapter.
 * MyPagerAdapter installs itself on the pager and keeps a row of five indicator images in step
 * with the visible page. Taps go through EmojiItemClickListener to the callback taken from the
 * host activity, which receives either a backspace or the chosen emoji.
 */
package com.cyvelix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.valvavia.cyvelix.ZaldaRixActivity;
import com.zaldarix.emoji.BaseEmojiAdapter;
import com.zaldarix.emojicon.emoji.Emojicon;
import com.zaldarix.emojicon.emoji.People;
import com.cyvelix.api.EmojiFragmentClickCallBack;
import com.cyvelix.utils.ResourceIDFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class EmojiFragment extends Fragment {

    private ViewPager viewPager;
    private GridView gridView1;
    private GridView gridView2;
    private GridView gridView3;
    private GridView gridView4;
    private GridView gridView5;
    private List<View> gridViews = new ArrayList<>();
    private ImageView emojiImg1, emojiImg2, emojiImg3, emojiImg4, emojiImg5;
    private View rootView;
    private Emojicon[] mData;
    private boolean mUseSystemDefault = false;
    /**
     * Both keys are written by newInstance and read back in onCreateView, so the two must stay
     * identical.
     */
    private static final String EMOJICONS_KEY = "emojicons";
    private static final String USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults";

    private EmojiFragmentClickCallBack clickCallBack;

    public EmojiFragment() {

    }

    /**
     * Stores the whole People.DATA array and the flag as arguments, so they survive the fragment
     * being recreated from its arguments.
     */
    public static EmojiFragment newInstance(boolean useSystemDefault){
        EmojiFragment emojiFragment = new EmojiFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArray(EMOJICONS_KEY, People.DATA);
        bundle.putBoolean(USE_SYSTEM_DEFAULT_KEY, useSystemDefault);
        emojiFragment.setArguments(bundle);
        return emojiFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback is set only when the host is a ZaldaRixActivity, and the cast throws
        // ClassCastException if that class does not implement EmojiFragmentClickCallBack. With any
        // other host, clickCallBack stays null and emoji taps do nothing.
        if(activity instanceof ZaldaRixActivity){
            clickCallBack = (EmojiFragmentClickCallBack) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_fragment_emoji_layout"), null, false);
        viewPager = (ViewPager) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_viewPager"));

        // Each page inflates the grid layout separately. A view can have only one parent, and the
        // pager adds every page view as its own child.
        View mView1 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        gridView1 = (GridView) mView1.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));

        View mView2 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        gridView2 = (GridView) mView2.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));

        View mView3 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        gridView3 = (GridView) mView3.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));

        View mView4 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        gridView4 = (GridView) mView4.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));

        View mView5 = inflater.inflate(ResourceIDFinder.getResLayoutID("kf5_emoji_grid"), null, false);
        gridView5 = (GridView) mView5.findViewById(ResourceIDFinder.getResIdID("kf5_gridview"));


        // These are the page indicator dots on the root layout, one per page, in page order.
        emojiImg1 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage1"));
        emojiImg2 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage2"));
        emojiImg3 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage3"));
        emojiImg4 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage4"));
        emojiImg5 = (ImageView) rootView.findViewById(ResourceIDFinder.getResIdID("kf5_pointImage5"));

        final Bundle b = getArguments();
        // getParcelableArray returns Parcelable[], which cannot be cast to Emojicon[] as a whole,
        // so the entries are copied and cast one by one.
        if (b == null) {
            mData = People.DATA;
            mUseSystemDefault = false;
        } else {
            Parcelable[] pData = b.getParcelableArray(EMOJICONS_KEY);
            mData = new Emojicon[pData.length];
            for (int i = 0; i < pData.length; i++)
                mData[i] = (Emojicon) pData[i];
            mUseSystemDefault = b.getBoolean(USE_SYSTEM_DEFAULT_KEY);
        }

        List<Emojicon> emojicons = Arrays.asList(mData);
        // One delete cell instance is shared by all five pages. Its emoji text "delete" is what
        // the click listener checks to send a backspace instead of an emoji.
        Emojicon emojicon = new Emojicon(ResourceIDFinder.getResDrawableID("kf5_emoji_delete"), '0', "delete");
        //第一页数据
        List<Emojicon> data1 = new ArrayList<>();
        // Page one holds entries 0 to 19 plus delete, which is 21 cells. The fixed bounds require
        // at least 80 entries, otherwise subList throws IndexOutOfBoundsException.
        data1.addAll(emojicons.subList(0,20));
        data1.add(emojicon);
        BaseEmojiAdapter adapter1 = new BaseEmojiAdapter(getActivity(), data1);
        gridView1.setAdapter(adapter1);
        gridView1.setOnItemClickListener(new EmojiItemClickListener());
        //第二页
        List<Emojicon> data2 = new ArrayList<>();
        data2.addAll(emojicons.subList(20,40));
        data2.add(emojicon);
        BaseEmojiAdapter adapter2 = new BaseEmojiAdapter(getActivity(), data2);
        gridView2.setAdapter(adapter2);
        gridView2.setOnItemClickListener(new EmojiItemClickListener());
        //第三页
        List<Emojicon> data3 = new ArrayList<>();
        data3.addAll(emojicons.subList(40,60));
        data3.add(emojicon);
        BaseEmojiAdapter adapter3 = new BaseEmojiAdapter(getActivity(), data3);
        gridView3.setAdapter(adapter3);
        gridView3.setOnItemClickListener(new EmojiItemClickListener());
        //第四页
        List<Emojicon> data4 = new ArrayList<>();
        data4.addAll(emojicons.subList(60,80));
        data4.add(emojicon);
        BaseEmojiAdapter adapter4 = new BaseEmojiAdapter(getActivity(), data4);
        gridView4.setAdapter(adapter4);
        gridView4.setOnItemClickListener(new EmojiItemClickListener());
        //第五页
        List<Emojicon> data5 = new ArrayList<>();
        // The last page takes everything from index 80 onward. For example, 100 entries give 20
        // emojis plus delete.
        data5.addAll(emojicons.subList(80,emojicons.size()));
        data5.add(emojicon);
        BaseEmojiAdapter adapter5 = new BaseEmojiAdapter(getActivity(), data5);
        gridView5.setAdapter(adapter5);
        gridView5.setOnItemClickListener(new EmojiItemClickListener());

        // gridViews is a field that outlives the view, and onCreateView runs again whenever the
        // view is recreated. Clearing it first keeps the list at exactly five pages.
        gridViews.clear();
        gridViews.add(mView1);
        gridViews.add(mView2);
        gridViews.add(mView3);
        gridViews.add(mView4);
        gridViews.add(mView5);
        // The constructor attaches the adapter to the pager, so the instance does not need to be
        // kept.
        new MyPagerAdapter(gridViews, viewPager);
        return rootView;
    }

    // 设置提示点
    private void setTipPoint() {
        emojiImg1.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
        emojiImg2.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
        emojiImg3.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
        emojiImg4.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
        emojiImg5.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_unselected"));
    }

    // 表情选择适配器
    class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private List<View> mView;

        /**
         * Order matters here: the adapter is set before page 0 is selected, and the listener is
         * registered afterwards, so the first dot is marked by hand below rather than through
         * onPageSelected.
         */
        public MyPagerAdapter(List<View> l, ViewPager pager) {
            mView = l;
            pager.setAdapter(this);
            pager.setCurrentItem(0);
            pager.setOnPageChangeListener(this);
		/* 初始话View之后就把第一个中的第一个设置为被选中 */
            setTipPoint();
            emojiImg1.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Every dot is cleared first, then only the dot matching the new index is lit. An
            // index outside 0 to 4 leaves all dots unselected.
            setTipPoint();
            switch (arg0) {
                case 0:
                    emojiImg1.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                    break;

                case 1:
                    emojiImg2.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                    break;
                case 2:
                    emojiImg3.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                    break;
                case 3:
                    emojiImg4.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                    break;
                case 4:
                    emojiImg5.setImageResource(ResourceIDFinder.getResDrawableID("kf5_emoji_page_selected"));
                    break;
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return mView.size();
        }

        /**
         * Removes the stored page view for that position. The view stays in mView and is re-added
         * later instead of being inflated again.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(mView.get(arg1));
        }

        /**
         * Adds the pre-built view for the position to the pager and returns that same view as the
         * page key.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mView.get(arg1));
            return mView.get(arg1);
        }
    }

    class EmojiItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any exception from the item lookup or the callback is caught and its stack trace
            // printed, so a failing tap has no further effect.
            try {
                Emojicon bean = (Emojicon)parent.getItemAtPosition(position);
                if(clickCallBack != null){
                    // The delete cell is recognised only by its emoji text. Every other cell is
                    // passed on as the chosen emoji.
                    if(TextUtils.equals("delete", bean.getEmoji())){
                        clickCallBack.onEmojiconBackspaceClicked(view);
                    }else{
                        clickCallBack.onEmojiconClicked(bean);
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}

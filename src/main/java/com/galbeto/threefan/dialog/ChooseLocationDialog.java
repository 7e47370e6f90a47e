/*
 * A dialog docked at the bottom of the screen that walks the user through picking a country, then
 * a state of that country, then a city of that state, and hands the choice to a listener on save.
 * Each level loads its rows from LocationDao on a new worker thread. The rows are posted to a
 * Handler on the dialog's thread, which sorts them, fills each row's first letter and refreshes
 * the adapter that shares the same list. Picking a row stores its id and name, advances
 * chooseStatus and starts the next level's load. Tapping an earlier level's content view clears
 * every later level.
 */
package com.galbeto.threefan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.bean.CityBean;
import com.galbeto.threefan.bean.CountryBean;
import com.galbeto.threefan.bean.LocationBean;
import com.galbeto.threefan.bean.StateBean;
import com.galbeto.threefan.database.LocationDao;
import com.galbeto.threefan.dialog.adapter.ChooseCityAdapter;
import com.galbeto.threefan.dialog.adapter.ChooseCountryAdapter;
import com.galbeto.threefan.dialog.adapter.ChooseStateAdapter;
import com.galbeto.threefan.utils.PinyinUtils;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;
import com.galbeto.threefan.view.PrimaryImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseLocationDialog extends Dialog {
    /**
     * InjectViewUtils.inject in initView fills these annotated fields; before that call they are
     * null.
     */
    @BindViewById
    private TextView tvCountry, tvState, tvCity;
    @BindViewById
    private View tvSave, divideCountry, stateDivider, cityDivider;
    @BindViewById
    private View lnlCountry, lnlState, lnlCity;
    @BindViewById
    private RecyclerView rvCounty, rvState, rvCity;
    @BindViewById
    private PrimaryImageView iv_loading;
    @BindViewById
    private TextView tvErrorTip;
    private Context context;
    /**
     * Each value list is the same instance its adapter holds. The state and city lists are
     * replaced by a new instance on every parent pick, which is what lets the handler tell a stale
     * result from a current one.
     */
    private ArrayList<CountryBean> countryValueList;
    private ArrayList<StateBean> stateValueList;
    private ArrayList<CityBean> cityValueList;
    /**
     * These three lists are built in initView in country, state, city order, so a chooseStatus
     * value indexes the matching recycler view, divider and content view.
     */
    private ArrayList<RecyclerView> mRecyclerViewList;
    private ArrayList<View> dividerList,contentList;
    /**
     * 点击字母索引后滚动到对应首字母的位置
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentLetter = (String) v.getTag();
            setChecked(v, true);
            if (chooseStatus == CHOOSE_STATUS_COUNTRY) {
                // countryValueList is created in initView before any tap can arrive, so this
                // branch needs no null check, unlike the state and city branches.
                for (int i = 0; i < countryValueList.size(); i++) {
                    if (currentLetter.equals(countryValueList.get(i).getFirstSpell())) {
                        smoothMoveToPosition(rvCounty, i);
                        return;
                    }
                }
            } else if (chooseStatus == CHOOSE_STATUS_STATE) {
                if (stateValueList != null && stateValueList.size() > 0) {
                    for (int i = 0; i < stateValueList.size(); i++) {
                        if (currentLetter.equals(stateValueList.get(i).getFirstSpell())) {
                            smoothMoveToPosition(rvState, i);
                            return;
                        }
                    }
                }
            } else if (chooseStatus == CHOOSE_STATUS_CITY && cityValueList != null && cityValueList.size() > 0) {
                for (int i = 0; i < cityValueList.size(); i++) {
                    if (currentLetter.equals(cityValueList.get(i).getFirstSpell())) {
                        smoothMoveToPosition(rvCity, i);
                        return;
                    }
                }
            }
        }
    };
    /**
     * Starts as "A" and is reset to "A" after each pick; the idle scroll callbacks overwrite it
     * with the first visible row's letter.
     */
    private String currentLetter;
    /**
     * Set by smoothMoveToPosition so that the idle callback ending a letter-driven scroll keeps
     * the tapped letter instead of reading the first visible row; every idle callback clears it
     * again.
     */
    private boolean isClickLetter;
    /**
     * -1 means no row of that level is marked; otherwise it is an index into that level's current
     * list.
     */
    private int preChooseCountryPosition = -1;
    private int preChooseStatePosition = -1;
    private int preChooseCityPosition = -1;
    /**
     * The ids start at 0 and the names at null until a row is picked; the save handler copies them
     * into the LocationBean.
     */
    private int currentCountryId;
    private int currentStateId;
    private int currentCityId;
    private String currentCountryStr;
    private String currentStateStr;
    private String currentCityStr;
    /**
     * These values serve three roles: chooseStatus values, Message.what codes for the loaders, and
     * indices into the three parallel view lists.
     */
    private final int CHOOSE_STATUS_COUNTRY = 0, CHOOSE_STATUS_STATE = 1, CHOOSE_STATUS_CITY = 2;
    /**
     * 记录当前的选择状态
     */
    private int chooseStatus;
    private LocationDao locationDao;
    Animation progressRotateAnimation;//加载的动画
    private ChooseCountryAdapter countryAdapter;
    private ChooseStateAdapter stateAdapter;
    private ChooseCityAdapter cityAdapter;
    /**
     * The Handler is bound to the looper of the thread that builds the dialog, so adding the
     * queried rows, list sorting and adapter updates run there. Worker threads only query and post
     * a code with the rows: 0 for countries, 1 for states, 2 for cities; states and cities come
     * with the list they were queried for, and are dropped once a later pick has replaced it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            if (msg.what == CHOOSE_STATUS_STATE) {
                Pair<ArrayList<StateBean>, List<StateBean>> loaded = (Pair<ArrayList<StateBean>, List<StateBean>>) msg.obj;
                if (loaded.first != stateValueList) {
                    return false;
                }
                // Rows are appended to the list the adapter already holds, then unmarked, sorted
                // by the beans' own ordering, and given first letters. Because the letter pass
                // runs after the sort, the order cannot come from the first spell computed here.
                stateValueList.addAll(loaded.second);
                resetStateList();
                Collections.sort(stateValueList);
                initFirstStateSpell(stateValueList);
                if (stateValueList.size() > 0) {
                    stateAdapter.notifyDataSetChanged();
                }
                endLoading();
            } else if (msg.what == CHOOSE_STATUS_CITY) {
                Pair<ArrayList<CityBean>, List<CityBean>> loaded = (Pair<ArrayList<CityBean>, List<CityBean>>) msg.obj;
                if (loaded.first != cityValueList) {
                    return false;
                }
                cityValueList.addAll(loaded.second);
                resetCityList();
                Collections.sort(cityValueList);
                initFirstCitySpell(cityValueList);
                // The no-preference row goes to index 0 after the sort and the letter pass, so it
                // stays first, carries id -1 and gets no first spell from this code.
                if (canSelectOne) {
                    CityBean cityBean = new CityBean();
                    cityBean.setCitId(-1);
                    cityBean.setName(ViewUtils.getString(R.string.label_no_preference));
                    cityValueList.add(0, cityBean);
                }
                if (cityValueList.size() > 0) {
                    cityAdapter.notifyDataSetChanged();
                }
                endLoading();
            } else if (msg.what == CHOOSE_STATUS_COUNTRY) {
                countryValueList.addAll((List<CountryBean>) msg.obj);
                resetCountryList();
                Collections.sort(countryValueList);
                initFirstCountrySpell(countryValueList);
                // Each insert goes to index 0, so the top of the list ends as United States,
                // United Kingdom, Canada, Australia, ahead of the sorted rows. Since they are
                // added after the reset, sort and letter passes, none of those passes touches
                // them.
                countryValueList.add(0, new CountryBean("Australia", "AU", 14, "A"));
                countryValueList.add(0, new CountryBean("Canada", "CA", 42, "A"));
                countryValueList.add(0, new CountryBean("United Kingdom", "GB", 236, "A"));
                countryValueList.add(0, new CountryBean("United States", "US", 237, "A"));
                if (countryValueList.size() > 0) {
                    countryAdapter.notifyDataSetChanged();
                }
                endLoading();
            }

            // Returning false lets the Handler go on to its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    private OnChooseLocationSuccessListener chooseLocationSuccessListener;

    /**
     * With no listener set, save still validates and dismisses the dialog but reports the choice
     * to nobody.
     */
    public void setChooseLocationSuccessListener(OnChooseLocationSuccessListener chooseLocationSuccessListener) {
        this.chooseLocationSuccessListener = chooseLocationSuccessListener;
    }

    private boolean canSelectOne;

    public ChooseLocationDialog(Context context) {
        // canSelectOne is false by default, which makes a state required on save and omits the
        // no-preference city row.
        this(context,false);
    }

    public ChooseLocationDialog(Context context,boolean canSelectOne) {
        this(context, R.style.DataChooseDialog,canSelectOne);
    }

    public ChooseLocationDialog(Context context, int themeResId,boolean canSelectOne) {
        super(context, themeResId);
        this.context = context;
        this.canSelectOne = canSelectOne;
        // initView runs from the constructor, so the country query starts as soon as the dialog is
        // built, not when it is shown.
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_location, null);
        setContentView(contentView);
        // Injection has to follow setContentView and precede every step below that reads an
        // annotated field.
        InjectViewUtils.getInstance(context).inject(this, contentView);
        //设置从下向上弹出动画
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DataChooseDialog_Anim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();//获取窗口属性
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Multiplying before dividing keeps precision in integer math; for example, a 1920 px
        // screen gives 1920 * 5 / 6 = 1600 px.
        layoutParams.height = ScreenUtils.getScreenHeight() * 5 / 6;
        window.setAttributes(layoutParams);
        currentLetter = "A";//初始化当前选中的索引为 A
        setCanceledOnTouchOutside(true);//设置点击其他地方关闭该弹窗
        // The parallel lists must exist before showViewByState, which indexes all three by
        // chooseStatus.
        mRecyclerViewList = new ArrayList<>();
        mRecyclerViewList.add(rvCounty);
        mRecyclerViewList.add(rvState);
        mRecyclerViewList.add(rvCity);
        dividerList = new ArrayList<>();
        dividerList.add(divideCountry);
        dividerList.add(stateDivider);
        dividerList.add(cityDivider);
        contentList = new ArrayList<>();
        contentList.add(lnlCountry);
        contentList.add(lnlState);
        contentList.add(lnlCity);
        chooseStatus = CHOOSE_STATUS_COUNTRY;
        showViewByState();
        // The DAO and the animation are created before initCountryList, because that method starts
        // the loading animation and hands the DAO to its worker thread.
        locationDao = new LocationDao(context);
        //加载动画
        progressRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_forever);
        initCountryList();
        // Stepping back to the country level keeps the chosen country but clears the state and
        // city choices, their marks and their labels.
        lnlCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStatus = CHOOSE_STATUS_COUNTRY;
                showViewByState();
                currentStateId = -1;
                currentStateStr = "";
                currentCityId = -1;
                currentCityStr = "";
                preChooseStatePosition = -1;
                preChooseCityPosition = -1;
                // Only the selection marks are cleared here; the lists stay until the next country
                // pick replaces them.
                resetStateList();
                resetCityList();
                tvState.setText("");
                tvCity.setText("");
            }
        });
        // Stepping back to the state level keeps the chosen state and clears only the city choice.
        lnlState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStatus = CHOOSE_STATUS_STATE;
                showViewByState();
                currentCityId = -1;
                currentCityStr = "";
                preChooseCityPosition = -1;
                resetCityList();
                tvCity.setText("");
            }
        });
        // With canSelectOne only a country is required, otherwise both a country and a state are
        // required; a city is never required. A level never touched sends id 0, and one cleared by
        // stepping back or by the no-preference row sends -1 with an empty name.
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canSelectOne){
                    if (TextUtils.isEmpty(currentCountryStr)){
                        showErrorTip(ViewUtils.getString(R.string.label_choose_country_tip));
                        return;
                    }
                }else {
                    if (TextUtils.isEmpty(currentCountryStr)){
                        showErrorTip(ViewUtils.getString(R.string.label_choose_country_tip));
                        return;
                    }
                    if (TextUtils.isEmpty(currentStateStr)){
                        showErrorTip(ViewUtils.getString(R.string.label_choose_state_tip));
                        return;
                    }
                }
               if (chooseLocationSuccessListener != null){
                   LocationBean locationBean = new LocationBean();
                   locationBean.setCountryId(currentCountryId);
                   locationBean.setCountryName(currentCountryStr);
                   locationBean.setStateId(currentStateId);
                   locationBean.setStateName(currentStateStr);
                   locationBean.setCityId(currentCityId);
                   locationBean.setCityName(currentCityStr);
                   chooseLocationSuccessListener.chooseLocationSuccess(locationBean);
               }
                // The dialog dismisses after a passing check whether or not a listener is set. On
                // a failed check it stays open with the error tip shown.
                dismiss();
            }
        });
    }

    /**
     * No code in this class hides tvErrorTip again once a failed save has shown it.
     */
    private void showErrorTip(String tip) {
        tvErrorTip.setVisibility(View.VISIBLE);
        tvErrorTip.setText(tip);
    }

    /**
     * Each reset method only unmarks rows. They are null-checked because the state and city lists
     * do not exist until their level's first load.
     */
    private void resetCityList() {
        if (cityValueList != null) {
            for (int i = 0; i < cityValueList.size(); i++) {
                cityValueList.get(i).setSelected(false);
            }
        }
    }

    private void resetStateList() {
        if (stateValueList != null) {
            for (int i = 0; i < stateValueList.size(); i++) {
                stateValueList.get(i).setSelected(false);
            }
        }
    }

    private void resetCountryList() {
        if (countryValueList != null) {
            for (int i = 0; i < countryValueList.size(); i++) {
                countryValueList.get(i).setSelected(false);
            }
        }
    }

    /**
     * For example, with chooseStatus 1, the country and state dividers and content views are
     * visible and the city ones are gone, while only rvState of the three lists is shown.
     */
    private void showViewByState() {
        for (int i = 0; i < dividerList.size(); i++) {
            if (i <= chooseStatus) {
                dividerList.get(i).setVisibility(View.VISIBLE);
                contentList.get(i).setVisibility(View.VISIBLE);
            } else {
                dividerList.get(i).setVisibility(View.GONE);
                contentList.get(i).setVisibility(View.GONE);
            }
            if (i == chooseStatus) {
                mRecyclerViewList.get(i).setVisibility(View.VISIBLE);
            } else {
                mRecyclerViewList.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called once from initView, so the country list and its adapter are built only once per
     * dialog.
     */
    private void initCountryList() {
        if (countryValueList != null) {
            countryValueList.clear();
        }
        countryValueList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvCounty.setLayoutManager(linearLayoutManager);
        Log.d("ChooseLocationDialog", countryValueList.size() + "");
        // The adapter holds the same list the handler fills with the worker's rows, so it only has
        // to call notifyDataSetChanged.
        countryAdapter = new ChooseCountryAdapter(context, countryValueList);
        countryAdapter.setOnClickItemListener(new ChooseCountryAdapter.OnClickItemListener() {
            @Override
            public void itemClick(int position) {
                // The old mark is cleared by its stored position before the new row is marked, so
                // at most one country row carries the selected flag.
                if (preChooseCountryPosition != -1) {
                    countryValueList.get(preChooseCountryPosition).setSelected(false);
                }
                countryValueList.get(position).setSelected(true);
                preChooseCountryPosition = position;
                countryAdapter.notifyDataSetChanged();
                tvCountry.setText(countryValueList.get(position).getName());
                currentCountryId = countryValueList.get(position).getCouId();
                currentCountryStr = countryValueList.get(position).getName();
                // chooseStatus advances before initStateList, so rvState is already visible with
                // the spinner while its rows load.
                chooseStatus = CHOOSE_STATUS_STATE;
                showViewByState();
                currentLetter = "A";
                initStateList();
            }
        });
        rvCounty.setAdapter(countryAdapter);
        rvCounty.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Log.d("ChooseLocationDialog", newState + "");
                super.onScrollStateChanged(recyclerView, newState);
                // When a scroll stops, a pending second step of a letter jump runs first. Then,
                // unless the scroll came from a letter tap, currentLetter follows the first
                // visible row.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mShouldScroll) {
                        mShouldScroll = false;
                        smoothMoveToPosition(rvCounty, mToPosition);
                    }
                    if (!isClickLetter) {
                        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        CountryBean countryBean = countryValueList.get(position);
                        currentLetter = countryBean.getFirstSpell();
                    }
                    isClickLetter = false;
                }
            }
        });
        //初始化国家列表
        startLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs off the dialog's thread; only its result list crosses back,
                // through the handler.
                handler.obtainMessage(CHOOSE_STATUS_COUNTRY, locationDao.queryAllCountry()).sendToTarget();
            }
        }).start();
    }


    private void initStateList() {
        if (stateValueList != null) {
            stateValueList.clear();
        }
        stateValueList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvState.setLayoutManager(linearLayoutManager);
        stateAdapter = new ChooseStateAdapter(context, stateValueList);
        stateAdapter.setOnClickItemListener(new ChooseCountryAdapter.OnClickItemListener() {
            @Override
            public void itemClick(int position) {
                if (preChooseStatePosition != -1) {
                    stateValueList.get(preChooseStatePosition).setSelected(false);
                }
                stateValueList.get(position).setSelected(true);
                preChooseStatePosition = position;
                stateAdapter.notifyDataSetChanged();
                tvState.setText(stateValueList.get(position).getName());
                currentStateId = stateValueList.get(position).getSttId();
                currentStateStr = stateValueList.get(position).getName();
                // This mirrors the country pick one level down: it marks the state, stores its id
                // and name, shows the city level and starts the city load for this state.
                chooseStatus = CHOOSE_STATUS_CITY;
                showViewByState();
                currentLetter = "A";
                initCityList();
            }
        });
        rvState.setAdapter(stateAdapter);
        // Each country pick comes here again; the listener of the earlier pick goes first.
        rvState.clearOnScrollListeners();
        rvState.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Log.d("ChooseLocationDialog", newState + "");
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mShouldScroll) {
                        mShouldScroll = false;
                        smoothMoveToPosition(rvState, mToPosition);
                    }
                    if (!isClickLetter) {
                        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        StateBean stateBean = stateValueList.get(position);
                        currentLetter = stateBean.getFirstSpell();
                    }
                    isClickLetter = false;
                }
            }
        });
        startLoading();
        //初始化该国家下的州
        final ArrayList<StateBean> states = stateValueList;
        // The id is read on the dialog's thread before the worker starts and is passed as decimal
        // text; for example, 7 becomes "7".
        final String countryId = currentCountryId + "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(CHOOSE_STATUS_STATE, Pair.create(states, locationDao.queryStateByCountryId(countryId))).sendToTarget();
            }
        }).start();
    }

    private void initCityList() {
        if (cityValueList != null) {
            cityValueList.clear();
        }
        cityValueList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvCity.setLayoutManager(linearLayoutManager);
        cityAdapter = new ChooseCityAdapter(context, cityValueList);
        cityAdapter.setOnClickItemListener(new ChooseCountryAdapter.OnClickItemListener() {
            @Override
            public void itemClick(int position) {
                if (preChooseCityPosition != -1) {
                    cityValueList.get(preChooseCityPosition).setSelected(false);
                }
                cityValueList.get(position).setSelected(true);
                preChooseCityPosition = position;
                cityAdapter.notifyDataSetChanged();
                tvCity.setText(cityValueList.get(position).getName());
                // The no-preference row is recognised by matching its name to the label, not by
                // its -1 id. Picking it stores -1 and an empty name, exactly as stepping back
                // does.
                if (!ViewUtils.getString(R.string.label_no_preference).equals(cityValueList.get(position).getName())){
                    currentCityId = cityValueList.get(position).getCitId();
                    currentCityStr = cityValueList.get(position).getName();
                } else {
                    currentCityId = -1;
                    currentCityStr = "";
                }
            }
        });
        rvCity.setAdapter(cityAdapter);
        // Each state pick comes here again; the listener of the earlier pick goes first.
        rvCity.clearOnScrollListeners();
        rvCity.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                Log.d("ChooseLocationDialog", newState + "");
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mShouldScroll) {
                        mShouldScroll = false;
                        smoothMoveToPosition(rvCity, mToPosition);
                    }
                    if (!isClickLetter) {
                        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when
                        // no row is laid out, which the empty check here skips.
                        if (position < 0 || position >= cityValueList.size()) {
                            isClickLetter = false;
                            return;

                        }
                        CityBean cityBean = cityValueList.get(position);
                        currentLetter = cityBean.getFirstSpell();
                    }
                    isClickLetter = false;
                }
            }
        });
        startLoading();
        //初始化该州下的城市
        final ArrayList<CityBean> cities = cityValueList;
        final String stateId = currentStateId + "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(CHOOSE_STATUS_CITY, Pair.create(cities, locationDao.queryCityByStateId(stateId))).sendToTarget();
            }
        }).start();
    }

    private void startLoading() {
        iv_loading.startAnimation(progressRotateAnimation);
        iv_loading.setVisibility(View.VISIBLE);
    }

    /**
     * Any loader's result ends the spinner, and the animation is cleared only when one is
     * attached.
     */
    private void endLoading() {
        iv_loading.setVisibility(View.GONE);
        if (iv_loading.getAnimation() != null) {
            iv_loading.clearAnimation();//清除动画
        }
    }

    /**
     * 获取数据支持后获取到首字母
     */
    private void initFirstCountrySpell(ArrayList<CountryBean> countryBeans) {
        for (int i = 0; i < countryBeans.size(); i++) {
            CountryBean countryBean = countryBeans.get(i);
            // Only the first character of the name goes to PinyinUtils, so every name must be
            // non-null and non-empty.
            countryBean.setFirstSpell(PinyinUtils.getFirstSpell(countryBean.getName().substring(0, 1)));
        }
    }

    private void initFirstStateSpell(ArrayList<StateBean> stateBeans) {
        for (int i = 0; i < stateBeans.size(); i++) {
            StateBean stateBean = stateBeans.get(i);
            stateBean.setFirstSpell(PinyinUtils.getFirstSpell(stateBean.getName().substring(0, 1)));
        }
    }

    private void initFirstCitySpell(ArrayList<CityBean> cityBeans) {
        for (int i = 0; i < cityBeans.size(); i++) {
            CityBean cityBean = cityBeans.get(i);
            cityBean.setFirstSpell(PinyinUtils.getFirstSpell(cityBean.getName().substring(0, 1)));
        }
    }

    /**
     * 改变点击之后的颜色
     */
    private void setChecked(View v, boolean checked) {
        if (checked) {
            v.setBackgroundColor(ViewUtils.getColor(R.color.colorPrimary));
        } else {
            v.setBackgroundColor(ViewUtils.getColor(R.color.white));
        }
    }

    /**
     * 需要移动到的位置
     */
    private int mToPosition;

    /**
     * 点击左侧索引，列表开始滚动了
     */
    private boolean mShouldScroll;

    /**
     * 移动到指定的位置
     *
     * @param recyclerView recyclerView对象
     * @param position     指定的位置
     */
    private void smoothMoveToPosition(RecyclerView recyclerView, int position) {
        // These are the adapter positions of the first and last laid-out rows.
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        // For example, with rows 10 to 18 laid out: a target of 5 is scrolled into view directly.
        // A target of 14 is child 4, and scrolling by that child's top brings it to the top. A
        // target of 30 is first scrolled into view, then the idle callback calls this method
        // again, and the second branch brings it to the top.
        if (position < firstItem) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            if (position - firstItem >= 0 && position - firstItem < recyclerView.getChildCount()) {
                recyclerView.smoothScrollBy(0, recyclerView.getChildAt(position - firstItem).getTop());
            }

        } else {
            recyclerView.smoothScrollToPosition(position);
            // mToPosition and mShouldScroll are shared by all three lists; each list's idle
            // callback consumes them.
            mToPosition = position;
            mShouldScroll = true;
        }
        // This flag makes the coming idle callback keep currentLetter as the tapped letter.
        isClickLetter = true;
    }

    /**
     * chooseLocationSuccess is called at most once per save tap, with a fresh LocationBean, just
     * before the dialog dismisses.
     */
    public interface OnChooseLocationSuccessListener {
        void chooseLocationSuccess(LocationBean locationBean);
    }
}

/*
 * Shows a bottom sheet that lists countries, states or cities for one step of a location profile,
 * picked by chooseType at construction. The constructor inflates and sizes the window, sets the
 * title, builds the list and adapter for that one type, then starts a background thread that
 * queries LocationDao. The thread hands the rows to the handler. The handler fills the shared
 * list, sorts it, puts fixed or "All" rows on top and refreshes the adapter. Tapping a row writes
 * the pick into currentLocationBean, reports it to the listener and dismisses the dialog.
 */
package com.galbeto.threefan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.bean.CityBean;
import com.galbeto.threefan.bean.CountryBean;
import com.galbeto.threefan.bean.DataItemBean;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.bean.StateBean;
import com.galbeto.threefan.database.LocationDao;
import com.galbeto.threefan.dialog.adapter.ChooseCityAdapter;
import com.galbeto.threefan.dialog.adapter.ChooseCountryAdapter;
import com.galbeto.threefan.dialog.adapter.ChooseStateAdapter;
import com.galbeto.threefan.utils.ScreenUtils;
import com.galbeto.threefan.utils.ViewUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;
import com.galbeto.threefan.view.PrimaryImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each instance builds only one of the three list and adapter pairs, chosen in initView, and the
 * other two stay null; a chooseType outside the three constants builds none and loads nothing.
 */
public class LocationChooseDialog extends Dialog {
    @BindViewById
    private ImageView ivClose;
    @BindViewById
    private TextView tvTitle;
    @BindViewById
    private RecyclerView mRvData;
    /**
     * Spinner image that startLoading shows and endLoading hides.
     */
    @BindViewById
    private PrimaryImageView iv_loading;
    private Context context;

    private ArrayList<CountryBean> countryValueList;
    private ChooseCountryAdapter countryAdapter;

    private ArrayList<StateBean> stateValueList;
    private ChooseStateAdapter stateAdapter;

    private ArrayList<CityBean> cityValueList;
    private ChooseCityAdapter cityAdapter;

    /**
     * Holds one of the constants below. It picks the title, the list, the query and also the
     * message code the loader sends to the handler.
     */
    private int chooseType;
    public static final int CHOOSE_TYPE_COUNTRY = 1;
    public static final int CHOOSE_TYPE_STATE = 2;
    public static final int CHOOSE_TYPE_CITY = 3;
    private OnLocationItemClickListener onLocationItemClickListener;
    /**
     * Supplies the parent country or state id for the query and the currently chosen id. The click
     * handlers write the new pick into this same object before passing it to the listener.
     */
    private ProfileLocationBean currentLocationBean;
    /**
     * When true, the state and city lists get a leading "All" row with id -1. The country list
     * ignores this flag.
     */
    private boolean hasAll;

    Animation progressRotateAnimation;
    private LocationDao locationDao;

    public LocationChooseDialog(Context context, int chooseType, ProfileLocationBean currentLocationBean, boolean hasAll) {
        this(context, R.style.DataChooseDialog, chooseType, currentLocationBean, hasAll);
    }


    public LocationChooseDialog(Context context, int theme, int chooseType, ProfileLocationBean currentLocationBean, boolean hasAll) {
        super(context, theme);
        this.context = context;
        this.chooseType = chooseType;
        this.currentLocationBean = currentLocationBean;
        this.hasAll = hasAll;

        // Runs last, because initView reads chooseType, currentLocationBean and hasAll, which are
        // set just above.
        initView();
    }

    /**
     * Field initializers run before the constructor body, so this handler exists before initView
     * starts the loader threads. It is bound to the looper of the thread that builds the dialog,
     * so adding the queried rows (msg.obj), sorting and adapter notifications happen on that
     * thread, where the list is shown.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        // Dispatches on msg.what, which the loaders set to the CHOOSE_TYPE constant of the list
        // they queried, so only the branch for this dialog's list runs.
        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            if (msg.what == CHOOSE_TYPE_STATE) {
                // msg.obj is the list returned by the DAO query in the loader thread.
                LocationChooseDialog.this.stateValueList.addAll((List<StateBean>) msg.obj);
                // Clears the selected flag on every row, including the rows just added, before any
                // "All" row is inserted.
                resetStateList();
                // Sorts by the natural order of StateBean, so the bean must be Comparable.
                Collections.sort(LocationChooseDialog.this.stateValueList);
                // The row is inserted after sorting so it stays at index 0. After the reset it is
                // the only row flagged selected.
                if (hasAll) {
                    StateBean stateBean = new StateBean();
                    stateBean.setSttId(-1);
                    stateBean.setName("All States");
                    stateBean.setSelected(true);
                    LocationChooseDialog.this.stateValueList.add(0, stateBean);
                }
                // Skips the refresh when the query returned nothing and no "All" row was added.
                if (stateValueList.size() > 0) {
                    stateAdapter.notifyDataSetChanged();
                }

                endLoading();
            } else if (msg.what == CHOOSE_TYPE_CITY) {
                LocationChooseDialog.this.cityValueList.addAll((List<CityBean>) msg.obj);
                resetCityList();
                Collections.sort(LocationChooseDialog.this.cityValueList);
                if (hasAll) {
                    CityBean cityBean = new CityBean();
                    cityBean.setCitId(-1);
                    cityBean.setName("All Cities");
                    cityBean.setSelected(true);
                    LocationChooseDialog.this.cityValueList.add(0, cityBean);
                }
                if (cityValueList.size() > 0) {
                    cityAdapter.notifyDataSetChanged();
                }
                endLoading();
            } else if (msg.what == CHOOSE_TYPE_COUNTRY) {
                LocationChooseDialog.this.countryValueList.addAll((List<CountryBean>) msg.obj);
                resetCountryList();
                Collections.sort(LocationChooseDialog.this.countryValueList);
                // Each of the four fixed rows is inserted at index 0 after sorting and pushes the
                // earlier ones down. The top therefore reads United States, United Kingdom,
                // Canada, Australia, followed by the sorted query rows.
                LocationChooseDialog.this.countryValueList.add(0, new CountryBean("Australia", "AU", 14, "A"));
                LocationChooseDialog.this.countryValueList.add(0, new CountryBean("Canada", "CA", 42, "A"));
                LocationChooseDialog.this.countryValueList.add(0, new CountryBean("United Kingdom", "GB", 236, "A"));
                LocationChooseDialog.this.countryValueList.add(0, new CountryBean("United States", "US", 237, "A"));

                if (countryValueList.size() > 0) {
                    countryAdapter.notifyDataSetChanged();
                }

                endLoading();
            }
            // Returning false lets the Handler run its own handleMessage as well after this
            // callback.
            return false;
        }
    });

    /**
     * Clears the selected flag on each row. The null check covers lists this instance never
     * created.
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

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_location_choose, null);
        setContentView(view);
        InjectViewUtils.getInstance(context).inject(this, view);


        Window window = getWindow();

        window.setGravity(Gravity.BOTTOM);

        window.setWindowAnimations(R.style.DataChooseDialog_Anim);

        WindowManager.LayoutParams wl = window.getAttributes();

        wl.width = WindowManager.LayoutParams.MATCH_PARENT;

        // Integer arithmetic with the multiply first; for example, a 1920 pixel screen gives 1920
        // * 5 / 6 = 1600.
        wl.height = ScreenUtils.getScreenHeight() * 5 / 6;

        window.setAttributes(wl);

        setCanceledOnTouchOutside(true);

        initTitle();

        // Created before the switch, because each loader thread calls it.
        locationDao = new LocationDao(context);

        // Loaded before the loaders start, because startLoading uses it.
        progressRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_forever);
        // There is no default branch, so any other chooseType leaves the dialog with an empty
        // list.
        switch (chooseType) {
            case CHOOSE_TYPE_CITY:
                initCityList();

                loadCityData();

                break;
            case CHOOSE_TYPE_COUNTRY:
                initCountryList();

                loadCountryData();
                break;
            case CHOOSE_TYPE_STATE:
                initStateList();

                loadStateData();
                break;

        }

    }

    private void loadCityData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (cityValueList == null) {
                    cityValueList = new ArrayList<>();
                }
                // The state id is passed as a string. getState() must be non-null here, or the
                // loader thread throws.
                // The rows go to the handler, which adds them to the list on its own thread and
                // then notifies the adapter.
                handler.obtainMessage(CHOOSE_TYPE_CITY, locationDao.queryCityByStateId("" + currentLocationBean.getState().getValue())).sendToTarget();
            }
        }).start();

    }

    private void loadStateData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (stateValueList == null) {
                    stateValueList = new ArrayList<>();
                }
                // The country id is passed as a string, so currentLocationBean.getCountry() must
                // be non-null or the loader thread throws.
                handler.obtainMessage(CHOOSE_TYPE_STATE, locationDao.queryStateByCountryId("" + currentLocationBean.getCountry().getValue())).sendToTarget();
            }
        }).start();
    }

    private void loadCountryData() {
        // Shows the spinner on the calling thread before the query starts. The handler's
        // endLoading hides it again.
        startLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (countryValueList == null) {
                    countryValueList = new ArrayList<>();
                }
                handler.obtainMessage(CHOOSE_TYPE_COUNTRY, locationDao.queryAllCountry()).sendToTarget();
            }
        }).start();
    }

    /**
     * The list is created here, so the null check in loadCityData keeps this instance and the
     * adapter and the handler share it.
     */
    private void initCityList() {
        cityValueList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvData.setLayoutManager(layoutManager);
        Log.d("ChooseLocationDialog", "" + cityValueList.size());
        cityAdapter = new ChooseCityAdapter(context, cityValueList);
        // Gives the adapter the id of the city already chosen. This is skipped when no city is
        // set.
        if (currentLocationBean.getCity() != null) {
            cityAdapter.setCurrentCityId(currentLocationBean.getCity().getValue());
        }
        // All three adapters take the listener type declared in ChooseCountryAdapter.
        cityAdapter.setOnClickItemListener(new ChooseCountryAdapter.OnClickItemListener() {
            @Override
            public void itemClick(int currentPosition) {
                DataItemBean dataItemBean = new DataItemBean();
                // The position indexes the same list the adapter shows, so with hasAll, position 0
                // is the "All Cities" row and stores value -1.
                CityBean cityBean = cityValueList.get(currentPosition);
                dataItemBean.setText(cityBean.getName());
                dataItemBean.setValue(cityBean.getCitId());
                // Changes the caller's bean in place rather than building a new one.
                currentLocationBean.setCity(dataItemBean);

                if (onLocationItemClickListener != null) {
                    onLocationItemClickListener.onItemClick(currentLocationBean);
                }

                // Dismisses only after the listener has received the updated bean.
                dismiss();
            }
        });
        mRvData.setAdapter(cityAdapter);

    }

    /**
     * Same steps as initCityList, for countries. The four fixed rows sit in the same list, so
     * clicks on them resolve the same way.
     */
    private void initCountryList() {
        countryValueList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvData.setLayoutManager(layoutManager);
        Log.d("ChooseLocationDialog", "" + countryValueList.size());
        countryAdapter = new ChooseCountryAdapter(context, countryValueList);
        if (currentLocationBean.getCountry() != null) {
            countryAdapter.setCurrentCountryId(currentLocationBean.getCountry().getValue());
        }
        countryAdapter.setOnClickItemListener(new ChooseCountryAdapter.OnClickItemListener() {
            @Override
            public void itemClick(int currentPosition) {
                DataItemBean dataItemBean = new DataItemBean();
                CountryBean countryBean = countryValueList.get(currentPosition);
                dataItemBean.setText(countryBean.getName());
                dataItemBean.setValue(countryBean.getCouId());
                currentLocationBean.setCountry(dataItemBean);

                if (onLocationItemClickListener != null) {
                    onLocationItemClickListener.onItemClick(currentLocationBean);
                }

                dismiss();
            }
        });
        mRvData.setAdapter(countryAdapter);
    }

    /**
     * Same steps as initCityList, for states. With hasAll, a click on position 0 stores state id
     * -1.
     */
    private void initStateList() {
        stateValueList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvData.setLayoutManager(layoutManager);
        Log.d("ChooseLocationDialog", "" + stateValueList.size());
        stateAdapter = new ChooseStateAdapter(context, stateValueList);
        if (currentLocationBean.getState() != null) {
            stateAdapter.setCurrentStateId(currentLocationBean.getState().getValue());
        }

        stateAdapter.setOnClickItemListener(new ChooseCountryAdapter.OnClickItemListener() {
            @Override
            public void itemClick(int currentPosition) {
                DataItemBean dataItemBean = new DataItemBean();
                StateBean stateBean = stateValueList.get(currentPosition);
                dataItemBean.setText(stateBean.getName());
                dataItemBean.setValue(stateBean.getSttId());
                currentLocationBean.setState(dataItemBean);

                if (onLocationItemClickListener != null) {
                    onLocationItemClickListener.onItemClick(currentLocationBean);
                }

                dismiss();
            }
        });
        mRvData.setAdapter(stateAdapter);
    }

    private void startLoading() {
        iv_loading.startAnimation(progressRotateAnimation);
        iv_loading.setVisibility(View.VISIBLE);
    }

    /**
     * Still works when startLoading never ran: getAnimation is then null and clearAnimation is
     * skipped.
     */
    private void endLoading() {
        iv_loading.setVisibility(View.GONE);
        if (iv_loading.getAnimation() != null) {
            iv_loading.clearAnimation();
        }

    }

    private void initTitle() {
        if (chooseType == CHOOSE_TYPE_CITY) {
            tvTitle.setText(ViewUtils.getString(R.string.label_City));
        } else if (chooseType == CHOOSE_TYPE_COUNTRY) {
            tvTitle.setText(ViewUtils.getString(R.string.label_Country));
        } else if (chooseType == CHOOSE_TYPE_STATE) {
            tvTitle.setText(ViewUtils.getString(R.string.label_State));
        }
    }

    @OnClickEvent(ids = {"ivClose"})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            dismiss();
        }
    }

    public void setOnLocationItemClickListener(OnLocationItemClickListener onLocationItemClickListener) {
        this.onLocationItemClickListener = onLocationItemClickListener;
    }

    /**
     * Receives the same currentLocationBean instance that was passed in, already updated with the
     * tapped row.
     */
    public interface OnLocationItemClickListener {
        void onItemClick(ProfileLocationBean profileLocationBean);
    }
}

/*
 * Shows up to six photos of one ad post as a single RecyclerView item whose layout depends on how
 * many photos there are. getItemViewType returns the list size, and onCreateViewHolder maps that
 * size to one of six layouts, each with a matching holder. onBindViewHolder loads photo i into the
 * holder's i-th drawee, whatever the adapter position. Each holder turns a tap on its n-th drawee
 * into the zero-based index n and passes it to the single OnPhotoItemClickListener, which
 * AdAdapter pairs with the post's attachment list.
 */
package com.galbeto.threefan.ui.ad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.bean.AdPhotoItemBean;
import com.galbeto.threefan.utils.LoadPhotoUtils;
import com.galbeto.threefan.utils.viewinject.annotation.BindViewById;
import com.galbeto.threefan.utils.viewinject.annotation.OnClickEvent;
import com.galbeto.threefan.utils.viewinject.utils.InjectViewUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class AdPhotoAdapter extends RecyclerView.Adapter {

    /**
     * Each view-type value equals the photo count it renders, because getItemViewType returns the
     * list size unchanged.
     */
    private static final int TYPE_PHOTO_ONE = 1;
    public static final int TYPE_PHOTO_TWO = 2;
    public static final int TYPE_PHOTO_THREE = 3;
    public static final int TYPE_PHOTO_FOUR = 4;
    public static final int TYPE_PHOTO_FIVE = 5;
    public static final int TYPE_PHOTO_SIX = 6;

    /**
     * The size of this list picks the view type, and binding reads fixed indexes 0 up to 5 from
     * it. The list is held by reference.
     */
    private List<AdPhotoItemBean> dataList;
    private Context context;
    /**
     * Every holder shares this listener and reads it at tap time, so it can be set after the
     * holders exist. While it is null, taps are ignored.
     */
    private OnPhotoItemClickListener onPhotoItemClickListener;

    public AdPhotoAdapter(Context context, List<AdPhotoItemBean> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null root drops the item root's own layout params. They are set here by
        // hand: full width, with height taken from the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Sizes 1 through 5 each get their own layout. For example, three photos give type 3,
        // item_ad_photo_three and AdPhotoThreeViewHolder.
        if (viewType == TYPE_PHOTO_ONE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_ad_photo_one, null, false);
            view.setLayoutParams(params);
            return new AdPhotoOneViewHolder(view);
        }else if (viewType == TYPE_PHOTO_TWO) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_ad_photo_two, null, false);
            view.setLayoutParams(params);
            return new AdPhotoTwoViewHolder(view);
        }else if (viewType == TYPE_PHOTO_THREE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_ad_photo_three, null, false);
            view.setLayoutParams(params);
            return new AdPhotoThreeViewHolder(view);
        }else if (viewType == TYPE_PHOTO_FOUR) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_ad_photo_four, null, false);
            view.setLayoutParams(params);
            return new AdPhotoFourViewHolder(view);
        }else if (viewType == TYPE_PHOTO_FIVE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_ad_photo_five, null, false);
            view.setLayoutParams(params);
            return new AdPhotoFiveViewHolder(view);
        }
        // Any view type other than 1 to 5 reaches this six-photo layout, including 6 itself and
        // counts above six.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ad_photo_six, null, false);
        view.setLayoutParams(params);
        return new AdPhotoSixViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position is ignored because there is only one item. The holder's class alone decides how
        // many entries are read: an AdPhotoFourViewHolder reads indexes 0 to 3, and a six holder
        // reads 0 to 5.
        if (holder instanceof AdPhotoOneViewHolder) {
            LoadPhotoUtils.loadImage(((AdPhotoOneViewHolder)holder).sdvPhoto, dataList.get(0).getUrl(), 1);
        }else if (holder instanceof AdPhotoTwoViewHolder) {
            AdPhotoTwoViewHolder viewHolder = (AdPhotoTwoViewHolder)holder;
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoOne, dataList.get(0).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoTwo, dataList.get(1).getUrl(), 1);
        }else if (holder instanceof AdPhotoThreeViewHolder) {
            AdPhotoThreeViewHolder viewHolder = (AdPhotoThreeViewHolder)holder;
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoOne, dataList.get(0).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoTwo, dataList.get(1).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoThree, dataList.get(2).getUrl(), 1);
        }else if (holder instanceof AdPhotoFourViewHolder) {
            AdPhotoFourViewHolder viewHolder = (AdPhotoFourViewHolder)holder;
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoOne, dataList.get(0).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoTwo, dataList.get(1).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoThree, dataList.get(2).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoFour, dataList.get(3).getUrl(), 1);
        }else if (holder instanceof AdPhotoFiveViewHolder) {
            AdPhotoFiveViewHolder viewHolder = (AdPhotoFiveViewHolder) holder;
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoOne, dataList.get(0).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoTwo, dataList.get(1).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoThree, dataList.get(2).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoFour, dataList.get(3).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoFive, dataList.get(4).getUrl(), 1);
        }else if (holder instanceof AdPhotoSixViewHolder) {
            AdPhotoSixViewHolder viewHolder = (AdPhotoSixViewHolder) holder;
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoOne, dataList.get(0).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoTwo, dataList.get(1).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoThree, dataList.get(2).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoFour, dataList.get(3).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoFive, dataList.get(4).getUrl(), 1);
            LoadPhotoUtils.loadImage(viewHolder.sdvPhotoSix, dataList.get(5).getUrl(), 1);
        }
    }

    // The whole photo grid is a single item; its layout is chosen by the photo count.
    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Passes the photo count as the view type, so a two-photo list gives type 2 and the
        // two-drawee layout.
        return dataList.size();
    }

    /**
     * AdAdapter sets this on each bind, before it attaches the adapter to the nested list.
     */
    public void setOnPhotoItemClickListener(OnPhotoItemClickListener onPhotoItemClickListener) {
        this.onPhotoItemClickListener = onPhotoItemClickListener;
    }

    /**
     * Holder for a single photo. Like the other holders, it is an inner class so its constructor
     * reaches context and onClick reaches the shared listener. Its drawee field is assigned only
     * by the inject call.
     */
    public class AdPhotoOneViewHolder extends RecyclerView.ViewHolder {

        @BindViewById
        private SimpleDraweeView sdvPhoto;

        public AdPhotoOneViewHolder(View view) {
            super(view);
            InjectViewUtils.getInstance(context).inject(this, view);
        }

        /**
         * A tap on the only drawee reports index 0.
         */
        @OnClickEvent(ids = "sdvPhoto")
        public void onClick(View view) {
            if (view.getId() == R.id.sdvPhoto) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(0);
                }
            }
        }
    }

    /**
     * Holder for two photos: sdvPhotoOne shows entry 0 and sdvPhotoTwo shows entry 1.
     */
    public class AdPhotoTwoViewHolder extends RecyclerView.ViewHolder {

        @BindViewById
        private SimpleDraweeView sdvPhotoOne;
        @BindViewById
        private SimpleDraweeView sdvPhotoTwo;

        public AdPhotoTwoViewHolder(View view) {
            super(view);
            InjectViewUtils.getInstance(context).inject(this, view);
        }

        /**
         * Each drawee id maps to its zero-based slot. A tap on sdvPhotoTwo reports 1, so
         * AdAdapter's listener gets the second attachment's index.
         */
        @OnClickEvent(ids = {"sdvPhotoOne", "sdvPhotoTwo"})
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.sdvPhotoOne) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(0);
                }
            } else if (id == R.id.sdvPhotoTwo) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(1);
                }
            }
        }
    }

    /**
     * Holder for three photos, filled from entries 0, 1 and 2 in drawee order.
     */
    public class AdPhotoThreeViewHolder extends RecyclerView.ViewHolder {

        @BindViewById
        private SimpleDraweeView sdvPhotoOne;
        @BindViewById
        private SimpleDraweeView sdvPhotoTwo;
        @BindViewById
        private SimpleDraweeView sdvPhotoThree;

        public AdPhotoThreeViewHolder(View view) {
            super(view);
            InjectViewUtils.getInstance(context).inject(this, view);
        }

        /**
         * Slots map One to 0, Two to 1 and Three to 2, the same order onBindViewHolder loads them
         * in, so the reported index points at the photo that was tapped.
         */
        @OnClickEvent(ids = {"sdvPhotoOne", "sdvPhotoTwo", "sdvPhotoThree"})
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.sdvPhotoOne) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(0);
                }
            } else if (id == R.id.sdvPhotoTwo) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(1);
                }
            } else if (id == R.id.sdvPhotoThree) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(2);
                }
            }
        }
    }

    /**
     * Holder for four photos, filled from entries 0 to 3 in drawee order.
     */
    public class AdPhotoFourViewHolder extends RecyclerView.ViewHolder {

        @BindViewById
        private SimpleDraweeView sdvPhotoOne;
        @BindViewById
        private SimpleDraweeView sdvPhotoTwo;
        @BindViewById
        private SimpleDraweeView sdvPhotoThree;
        @BindViewById
        private SimpleDraweeView sdvPhotoFour;

        public AdPhotoFourViewHolder(View view) {
            super(view);
            InjectViewUtils.getInstance(context).inject(this, view);
        }

        /**
         * Same id-to-index mapping as the smaller holders, extended so that sdvPhotoFour reports
         * 3.
         */
        @OnClickEvent(ids = {"sdvPhotoOne", "sdvPhotoTwo", "sdvPhotoThree", "sdvPhotoFour"})
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.sdvPhotoOne) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(0);
                }
            } else if (id == R.id.sdvPhotoTwo) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(1);
                }
            } else if (id == R.id.sdvPhotoThree) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(2);
                }
            } else if (id == R.id.sdvPhotoFour) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(3);
                }
            }
        }
    }

    /**
     * Holder for five photos, filled from entries 0 to 4 in drawee order.
     */
    public class AdPhotoFiveViewHolder extends RecyclerView.ViewHolder {

        @BindViewById
        private SimpleDraweeView sdvPhotoOne;
        @BindViewById
        private SimpleDraweeView sdvPhotoTwo;
        @BindViewById
        private SimpleDraweeView sdvPhotoThree;
        @BindViewById
        private SimpleDraweeView sdvPhotoFour;
        @BindViewById
        private SimpleDraweeView sdvPhotoFive;

        public AdPhotoFiveViewHolder(View view) {
            super(view);
            InjectViewUtils.getInstance(context).inject(this, view);
        }

        /**
         * Each of the five drawees reports its own zero-based slot. A tap on sdvPhotoFive reports
         * 4, which matches dataList.get(4) in onBindViewHolder.
         */
        @OnClickEvent(ids = {"sdvPhotoOne", "sdvPhotoTwo", "sdvPhotoThree", "sdvPhotoFour", "sdvPhotoFive"})
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.sdvPhotoOne) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(0);
                }
            } else if (id == R.id.sdvPhotoTwo) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(1);
                }
            } else if (id == R.id.sdvPhotoThree) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(2);
                }
            } else if (id == R.id.sdvPhotoFour) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(3);
                }
            } else if (id == R.id.sdvPhotoFive) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(4);
                }
            }
        }
    }

    /**
     * Holder for six photos. It is also what onCreateViewHolder builds for any view type outside 1
     * to 5.
     */
    public class AdPhotoSixViewHolder extends RecyclerView.ViewHolder {

        @BindViewById
        private SimpleDraweeView sdvPhotoOne;
        @BindViewById
        private SimpleDraweeView sdvPhotoTwo;
        @BindViewById
        private SimpleDraweeView sdvPhotoThree;
        @BindViewById
        private SimpleDraweeView sdvPhotoFour;
        @BindViewById
        private SimpleDraweeView sdvPhotoFive;
        @BindViewById
        private SimpleDraweeView sdvPhotoSix;

        public AdPhotoSixViewHolder(View view) {
            super(view);
            InjectViewUtils.getInstance(context).inject(this, view);
        }

        /**
         * Each of the six drawees reports its own slot. A tap on sdvPhotoSix reports 5, the last
         * index that binding reads.
         */
        @OnClickEvent(ids = {"sdvPhotoOne", "sdvPhotoTwo", "sdvPhotoThree", "sdvPhotoFour", "sdvPhotoFive", "sdvPhotoSix"})
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.sdvPhotoOne) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(0);
                }
            } else if (id == R.id.sdvPhotoTwo) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(1);
                }
            } else if (id == R.id.sdvPhotoThree) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(2);
                }
            } else if (id == R.id.sdvPhotoFour) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(3);
                }
            } else if (id == R.id.sdvPhotoFive) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(4);
                }
            } else if (id == R.id.sdvPhotoSix) {
                if (onPhotoItemClickListener != null) {
                    onPhotoItemClickListener.onItemPhotoClick(5);
                }
            }
        }
    }

    /**
     * position is the zero-based index of the tapped photo in the list this adapter was built
     * with. AdAdapter passes that index on together with the post's attachments.
     */
    public interface OnPhotoItemClickListener {
        void onItemPhotoClick(int position);
    }
}

/*
 * Pages through a copied list of alarms in a ViewPager, with one zoomable PhotoView per page. If
 * the picture URL is in the image loader's memory or disk cache, the page loads it from there.
 * Otherwise it uses the loader's alarm overload, whose callback writes a refreshed URL and expiry
 * back into the AlarmModel. Alarms at version "3.0" are displayed straight from their picture URL.
 * Selecting a page resets the zoom of every page and passes the position to ShowAlarmPicActivity,
 * so the Context given to the constructor must be that activity.
 */
package com.talletro.icam.view.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoadAlarmCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.photoview.PhotoView;
import com.photoview.PhotoViewAttacher;
import com.talletro.icam.R;
import com.talletro.icam.model.AlarmModel;
import com.talletro.icam.utils.AlarmUtils;
import com.talletro.icam.utils.Utils;
import com.talletro.icam.view.widget.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlarmViewAdapter extends PagerAdapter implements
		ViewPager.OnPageChangeListener {
	private DisplayImageOptions mOptions;
	private Context mContext;
	private LayoutInflater inflater;
	private CustomViewPager viewPager;
	private Handler handler;
	ViewGroup container;
	/**
	 * This is the adapter's own copy of the alarms. setSourceData clears it and copies the given
	 * alarms in, so later changes to the caller's list are not seen until the next call.
	 */
	private List<AlarmModel> alarms = new ArrayList<AlarmModel>();
	private DisplayMetrics metrics = null;
	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * isFirst, initRectF and isZoomed are state for MyMatrixChangedListener. The first matrix rect
	 * it sees becomes the unzoomed baseline.
	 */
	boolean isFirst = true;
	RectF initRectF = new RectF();
	boolean isZoomed = false;


	public AlarmViewAdapter(Context mContext, CustomViewPager viewPager,
			Handler handler) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		metrics = Utils.getDeviceSize(mContext);
		this.viewPager = viewPager;
		// The adapter registers itself as the page listener so that onPageSelected can reset zoom
		// and report the position.
		this.viewPager.setOnPageChangeListener(this);
		this.handler = handler;
		// Loading, failure and an empty URI all show the default device drawable. Results are
		// cached in memory and on disk, and instantiateItem checks both caches before downloading.
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.v2_device_default)
				.showImageOnLoading(R.drawable.v2_device_default)
				.showImageForEmptyUri(R.drawable.v2_device_default)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	public void setSourceData(List<AlarmModel> alarms) {
		if (this.alarms != null) {
			this.alarms.clear();
		}
		this.alarms.addAll(alarms);
	}

	@Override
	public int getCount() {
		return alarms.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		Utils.sysoInfo("destroyItem:" + position);
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		FrameLayout imageLayout = (FrameLayout) inflater.inflate(
				R.layout.item_pager_image, container, false);
		final PhotoView imageView = (PhotoView) imageLayout
				.findViewById(R.id.image);
		String[] strMetrics = Utils.getImageViewMetrics(imageView)
				.split("#");
		if (strMetrics != null) {
			Integer.parseInt(strMetrics[0]);
			Integer.parseInt(strMetrics[1]);
		}
		imageView.setMaximumScale(8);

		ProgressBar spinner = (ProgressBar) imageLayout
				.findViewById(R.id.loading);
		spinner.setVisibility(View.GONE);

		AlarmModel alarm = alarms.get(position);
        // A non-"3.0" alarm that lacks a version, a url key or a picture URL gets the default
        // image. Otherwise the caches are checked before any download.
        if (!"3.0".equalsIgnoreCase(alarm.getVersion())) {
            if (TextUtils.isEmpty(alarm.getVersion())
                    || alarm.getUrl_key() == null || alarm.getPicture_url() == null) {
                imageView
                        .setImageResource(R.drawable.v2_device_default);
            } else {
                if (!TextUtils.isEmpty(alarm.getPicture_url())) {
                    // 检测是否过期
                    AlarmUtils.checkExpiredAndNULL(alarm, handler);
                    // 设置图片
                    Bitmap bitmap = ImageLoader.getInstance()
                            .getMemoryCache().get(alarm.getPicture_url());
                    // A bitmap in the memory cache or a file in the disk cache for this URL lets
                    // displayImage serve it without the download path.
                    File file = ImageLoader.getInstance().getDiskCache()
                            .get(alarm.getPicture_url());
                    if (bitmap != null) {
                        ImageLoader.getInstance().displayImage(
                                alarm.getPicture_url(), imageView,
                                mOptions);
                    } else if (file != null) {
                        ImageLoader.getInstance().displayImage(
                                alarm.getPicture_url(), imageView,
                                mOptions);
                    } else {
                        downloadAlarmImage(alarm, imageView);
                    }
                } else {
                    // An empty picture URL also goes to downloadAlarmImage, which hands the loader
                    // the url key, alarm time, expiry timestamp and user auth.
                    downloadAlarmImage(alarm, imageView);
                }
            }
        }else{
			ImageLoader.getInstance().displayImage(
					alarm.getPicture_url(), imageView,
					mOptions);
		}
		container.addView(imageLayout);
		// The last container is kept so that onPageSelected can walk through its pages.
		this.container = container;
		return imageLayout;
	}

	/**
	 * Walks each FrameLayout page in the container and sets any PhotoView child back to scale 1.0.
	 * This undoes zoom on pages that are no longer in view.
	 */
	private void setPhotoViewMatrix(ViewGroup container) {
		int childCount = container.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View view = container.getChildAt(i);
				if (view instanceof FrameLayout) {
					int frameChildCount = ((FrameLayout) view).getChildCount();
					if (frameChildCount > 0) {
						for (int j = 0; j < frameChildCount; j++) {
							View childView = ((FrameLayout) view).getChildAt(j);
							if (childView instanceof PhotoView) {
								((PhotoView) childView).setScale(1.0f);
							}
						}
					}
				}
			}
		}

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (container != null) {
			setPhotoViewMatrix(container);
		}
		((ShowAlarmPicActivity) mContext).updatePositionAndTitle(position);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	/**
	 * The first rect reported is stored as the baseline. Any later rect that differs counts as
	 * zoomed and disables paging on the CustomViewPager, so dragging a zoomed image does not turn
	 * the page.
	 */
	private class MyMatrixChangedListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
			if (isFirst) {
				initRectF.set(rect);
				isFirst = false;
			}

			if (initRectF != null && initRectF.equals(rect)) {
				isZoomed = false;
			} else {
				isZoomed = true;
			}
			viewPager.setNoScroll(isZoomed);

		}

	}

    private void downloadAlarmImage(final AlarmModel alarm, ImageView imageView) {
        // A picture URL of "404" shows the default image instead of starting a load.
        if (!alarm.getPicture_url().equals("404")) {
            ImageLoader.getInstance().displayImage(
                    alarm.getPicture_url(),
                    alarm.getUrl_key(),
                    alarm.getTime(),
                    alarm.getUrl_expires_timestamp(),
                    ((ShowAlarmPicActivity) mContext)
                            .getUserInfo().getAuth(),
                    imageView, mOptions,
                    new ImageLoadAlarmCallBack() {

                        @Override
                        public void AlarmMessageCallBack(
                                String originTimeStamp, String url,
                                long timeStamp) {
                            // The callback writes back only while the alarm's time still equals
                            // the timestamp the load started with. Locking on the alarm keeps the
                            // URL and expiry setters together.
                            synchronized (alarm) {
                                if (alarm.getTime().equalsIgnoreCase(
                                        originTimeStamp)) {
                                    alarm.setPicture_url(url);
                                    alarm.setUrl_expires_timestamp(timeStamp);
                                }
                            }
                        }
                    }, new SimpleImageLoadingListener());
        }else{
            imageView
                    .setImageResource(R.drawable.v2_device_default);
        }
    }
}

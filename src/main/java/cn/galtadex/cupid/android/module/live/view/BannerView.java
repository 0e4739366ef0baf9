/*
 * Shows a row of banner images in a ViewPager that loops without end and advances itself every
 * four seconds, with a row of dots marking the current banner. setBanners stores the list, sizes
 * the dots, attaches the adapter and starts the timer, and later calls do nothing until reset is
 * called. The adapter maps each huge page index onto a banner by remainder, and the page-change
 * listener keeps currentPosition and the highlighted dot in step. The auto-scroll task and the
 * touch handling share one Handler, so only one advance is pending at a time.
 */
package cn.galtadex.cupid.android.module.live.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.CommonUtils;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.inject.BindView;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.live.data.BannerItem;
import cn.galtadex.cupid.android.utils.ImageLoader;
import cn.galtadex.cupid.android.utils.ScreenUtils;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

@BindView(R.layout.view_room_list_header)
public class BannerView extends FrameLayout {

  @BindView(R.id.view_pager)
  private ViewPager pager;

  @BindView(R.id.dots_container)
  private LinearLayout dotsContainer;

  private List<BannerItem> banners;

  /**
   * True until setBanners has run once; reset sets it back so the next setBanners call takes
   * effect.
   */
  private boolean bannersPending = true;

  /**
   * Pager index shown now; auto-scroll steps forward from it and onPageSelected writes it back
   * after each page change.
   */
  private int currentPosition = 0;

  private int pageWidth, bannerHeight;

  private Handler handler = new Handler();

  private DotIndicator dots = new DotIndicator();

  /**
   * Moves to the next page and schedules itself again, so it repeats every four seconds while
   * there are banners; with an empty list it stops rescheduling.
   */
  private Runnable autoScrollTask = new Runnable() {
    @Override
    public void run() {
      if (banners != null && banners.size() > 0) {
        pager.setCurrentItem(++currentPosition);
        startAutoScroll();
      }
    }
  };

  private PagerAdapter pagerAdapter = new PagerAdapter() {
    @Override
    public boolean isViewFromObject(View v, Object o) {
      return v == o;
    }

    @Override
    public int getCount() {
      // The page count is effectively unbounded so the pager can scroll in either direction
      // forever. realPosition maps each page back to a banner. No banners give no pages.
      return banners.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      int realPosition = realPosition(position);
      container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      int realPosition = realPosition(position);

      // A new rounded image view is built for every page; the adapter keeps no cache of views.
      View image = createPageView(banners.get(realPosition));
      container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

      final BannerItem banner = banners.get(realPosition);
      ImageView imageView = (ImageView) image;
      imageView.setBackgroundResource(R.color.transparentDark);
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      ImageLoader.loadImage(imageView, banner.src, null, null);

      imageView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // Banners without a link do nothing on tap; the others open the web page with the banner
          // description as its title.
          if (!TextUtils.isEmpty(banner.href)) {
            ActivityStack.startActivity(WebDetailActivity.class,
                "url", banner.href,
                "title", banner.desc);
          }
        }
      });
      return image;
    }

    @SuppressWarnings("deprecation")
    private View createPageView(BannerItem item) {
      RoundedImageView imageView = new RoundedImageView(getContext());
      imageView.mutateBackground(true);
      // Corners are rounded by 4 dp and edged with a 0.5 dp translucent border.
      imageView.setCornerRadius(ScreenUtils.dp2px(4));
      imageView.setBorderColor(getResources().getColor(R.color.transparentDark));
      imageView.setBorderWidth((float) ScreenUtils.dp2px(0.5f));
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

      return imageView;
    }

    private int realPosition(int position) {
      // For example, with 3 banners page 300001 maps to banner 1.
      return position % banners.size();
    }
  };

  public BannerView(Context context) {
    super(context);
    ViewInjector.inflate(this, this, true);

    // Height follows a 750 by 300 ratio of the screen width; a 1080-pixel-wide screen gives 1080 *
    // 300 / 750 = 432 pixels.
    float[] screenSize = CommonUtils.getScreenSize(context);
    pageWidth = (int) (screenSize[0] / 1.5f);
    bannerHeight = (int) (screenSize[0] * 300 / 750f);
    pager.getLayoutParams().height = bannerHeight;
  }

  public int getRealHeight(){
    // Pager height plus a fixed 15 dp.
    return bannerHeight + ScreenUtils.dp2px(15);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        stopAutoScroll();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        startAutoScroll();
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

  public void setBanners(final List<BannerItem> banners) {
    if (bannersPending) {
      this.banners = banners;
      dots.setDotCount(banners.size());

      pager.setAdapter(pagerAdapter);
      // Starting far from zero lets the user swipe backwards as well, and a multiple of the size
      // keeps the first banner first: 3 banners start at page 300000, and 300000 % 3 = 0.
      currentPosition = banners.size() * 100_000;
      pager.setCurrentItem(currentPosition, false);

      pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
          currentPosition = position;
          dots.selectDot(position % banners.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
      });
      startAutoScroll();
      bannersPending = false;
    }
  }

  public void reset() {
    bannersPending = true;
  }

  public void startAutoScroll() {
    // Clearing first leaves a single pending advance, so repeated calls only restart the delay.
    handler.removeCallbacksAndMessages(null);
    handler.postDelayed(autoScrollTask, 4000);
  }

  public void stopAutoScroll() {
    handler.removeCallbacksAndMessages(null);
  }

  private class DotIndicator {
    private int dotSize = ScreenUtils.dp2px(8);
    private int dotMargin = ScreenUtils.dp2px(5);
    private int count;

    public void setDotCount(int count) {
      // Dots are reused: only the difference between the wanted count and the dots already present
      // is added or removed.
      int gap = count - dotsContainer.getChildCount();
      if (gap > 0) {
        for (int i = 0; i < gap; i++) {
          addDot();
        }
      } else if (gap < 0) {
        removeDots(-gap);
      }
      this.count = count;

      selectDot(0);
    }

    /**
     * An index outside 0 to count - 1 leaves every dot unselected.
     */
    public void selectDot(int position) {
      for (int i = 0; i < dotsContainer.getChildCount(); i++) {
        View dot = dotsContainer.getChildAt(i);
        int res = i == position ? R.drawable.dot_current : R.drawable.dot;
        dot.setBackgroundResource(res);
      }
    }

    private void addDot() {
      View view = new View(getContext());

      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
      layoutParams.leftMargin = layoutParams.rightMargin = dotMargin;

      dotsContainer.addView(view, layoutParams);
    }

    private void removeDots(int count) {
      for (int i = 0; i < count && dotsContainer.getChildCount() != 0; i++) {
        dotsContainer.removeViewAt(0);
      }
    }
  }
}

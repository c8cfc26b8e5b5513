/*
 * Shows a home screen of two stacked cards, each pairing one sell item with two deal items. A
 * vertical swipe slides one card in over the other, and a tap opens the item under the finger.
 * onCreate hides both cards, sizes the card images once on the first pre-draw and starts the
 * home-page request. The request's success callback splits the items into sellList and dealList,
 * fills both cards and, 500 ms later, has the handler build the slide animations. The gesture
 * listener reads and updates the shared currentIndex, currentView and canAni, and fillCard maps
 * sell index i to deal indices 2i and 2i+1.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.Deal;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;
import com.rl01.lib.utils.logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewHomeActivity extends TopActivity {

	/**
	 * The two alternating card views; which one faces the user is tracked by currentView, not by
	 * the names.
	 */
	private View card1, card2;

	private Animation cardIn, cardOut;

	private List<Deal> sellList = new ArrayList<Deal>();

	private List<Deal> dealList = new ArrayList<Deal>();

	/**
	 * Index into sellList of the sell item on the front card; swipes wrap it around in both
	 * directions.
	 */
	private int currentIndex = 0;

	/**
	 * True when a swipe may start a card change; cleared by onScroll and set again when the
	 * incoming slide ends.
	 */
	private boolean canAni = true;

	/**
	 * 0 when card1 is the front card, 1 when card2 is; flipped after every swipe and read by the
	 * tap handler to choose which card to hit-test.
	 */
	private int currentView = 0;

	/**
	 * The pre-draw listener stays registered and runs before every draw, so this flag limits the
	 * image resizing to the first pass.
	 */
	private boolean hasMeasured = false;

	private GestureDetector gesture = null;

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			logger.e("==============onSingleTapUp=============");
			boolean ret = false;
			View card;
			if (currentView == 1) {
				card = card2;
			} else {
				card = card1;
			}
			View leftView = card.findViewById(R.id.dealLeft);
			View rightView = card.findViewById(R.id.dealRight);
			View sellView = card.findViewById(R.id.sell);
			Rect rc = new Rect();
			sellView.getGlobalVisibleRect(rc);
			ret = true;
			if (rc.contains((int) e.getRawX(), (int) e.getRawY())) {
				// The sell area opens nothing when currentIndex is past the end of sellList.
				Deal deal = currentIndex < sellList.size() ? sellList.get(currentIndex) : null;
				if (deal != null) {
					Intent intent = new Intent();
					// Flag 1 chooses NewTeMaiDetailActivity and any other value
					// TeMaiDetailActivity; the Deal goes along under "extra_first".
					if (deal.flag == 1) {
						intent.setClass(NewHomeActivity.this, NewTeMaiDetailActivity.class);
					} else {
						intent.setClass(NewHomeActivity.this, TeMaiDetailActivity.class);
					}
					intent.putExtra("extra_first", deal);
					startActivity(intent);
				}
			} else {
				leftView.getGlobalVisibleRect(rc);
				if (rc.contains((int) e.getRawX(), (int) e.getRawY())) {
					// The left slot of sell index i shows dealList[2i]. For example, currentIndex
					// 1 maps to deal 2, and nothing opens when dealList has fewer than 3 items.
					if (currentIndex * 2 < dealList.size()) {
						Deal deal = dealList.get(currentIndex * 2);
						if (deal != null) {
							Intent intent = new Intent(NewHomeActivity.this, DealDetailActivity.class);
							intent.putExtra("extra_first", deal);
							startActivity(intent);
						}
					}
				} else {
					ret = false;
					rightView.getGlobalVisibleRect(rc);
					if (rc.contains((int) e.getRawX(), (int) e.getRawY())) {
						ret = true;
						// The right slot uses dealList[2i + 1], matching what fillCard put there.
						if (currentIndex * 2 + 1 < dealList.size()) {
							Deal deal = dealList.get(currentIndex * 2 + 1);
							if (deal != null) {
								Intent intent = new Intent(NewHomeActivity.this, DealDetailActivity.class);
								intent.putExtra("extra_first", deal);
								startActivity(intent);
							}
						}
					} else {
						ret = false;
					}
				}
			}
			return ret;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			logger.e("=============currentIndex================" + currentIndex);
			boolean ret = false;
			// Acts only on a mostly vertical drag, with data loaded, the animations built and no
			// card animation running. onScroll fires many times in one drag, so canAni, cleared
			// here, is what keeps one swipe to one card change.
			if (canAni && cardIn != null && !sellList.isEmpty() && Math.abs(distanceY) > Math.abs(distanceX)) {
				ret = true;
				canAni = false;
				// distanceY is the previous position minus the current one, so a positive value is
				// an upward drag; it advances the index, and with 3 sell items index 2 wraps to 0.
				if (distanceY > 0) {
					cardIn.setZAdjustment(Animation.ZORDER_TOP);
					cardOut.setZAdjustment(Animation.ZORDER_BOTTOM);
					currentIndex = (currentIndex + 1) % sellList.size();
					if (currentView == 1) {
						// 第1张滑入并显示currentIndex，
						// 第2张滑出后刷新为 currentIndex + 1
						cardIn.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								fillCard(currentIndex, card1);
								// Cleared from the swipe until the incoming card ends, so scroll
								// events during the 1000 ms slide are ignored.
								canAni = false;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								canAni = true;
							}
						});
						cardOut.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								fillCard((currentIndex + 1) % sellList.size(), card2);
							}
						});
						// bringToFront puts the incoming card above the outgoing one before both
						// animations start.
						card1.bringToFront();
						card1.startAnimation(cardIn);
						card2.startAnimation(cardOut);
					} else {
						// 第2张滑入并显示currentIndex，
						// 第1张滑出后刷新为 currentIndex + 1
						logger.e("=============currentIndex================" + currentIndex);
						cardIn.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								fillCard(currentIndex, card2);
								canAni = false;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								canAni = true;
							}
						});
						cardOut.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
							    fillCard((currentIndex + 1) % sellList.size(), card1);
							}
						});
						card2.bringToFront();
						card2.startAnimation(cardIn);
						card1.startAnimation(cardOut);
					}
					// Flipped once both animations have started, so the next tap and swipe treat
					// the incoming card as the front one.
					currentView = (currentView + 1) % 2;
				} else {
					// 向下滑动，需要加载currentIndex - 1
					cardOut.setZAdjustment(Animation.ZORDER_BOTTOM);
					cardIn.setZAdjustment(Animation.ZORDER_TOP);
					// A downward drag steps back, and index 0 wraps to sellList.size() - 1; with 3
					// items that is 2.
					currentIndex--;
					if (currentIndex < 0) {
						currentIndex = sellList.size() - 1;
					}
					if (currentView == 1) {
						// 第2张滑出，第1张滑入并显示currentIndex
						cardIn.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								fillCard(currentIndex, card1);
								canAni = false;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								canAni = true;
							}
						});
						// Unlike the upward case, the outgoing card is not refilled here; every
						// incoming card is filled anyway in its cardIn onAnimationStart.
						cardOut.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});
						// On a downward drag the outgoing card is the one brought to front.
						card2.bringToFront();
						card2.startAnimation(cardOut);
						card1.startAnimation(cardIn);
					} else {
						// 第1张滑出，第2张滑入并显示currentIndex
						cardIn.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								fillCard(currentIndex, card2);
								canAni = false;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								canAni = true;
							}
						});
						cardOut.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});
						card1.bringToFront();
						card1.startAnimation(cardOut);
						card2.startAnimation(cardIn);
					}
					currentView = (currentView + 1) % 2;
				}
			}
			return ret;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_main2);
		gesture = new GestureDetector(this, gestureListener);
		setMyTitle(R.string.title_home);
		updateLocation();
		setLocationVisible();
		setRightButtonVisible();
		card1 = findViewById(R.id.card1);
		card2 = findViewById(R.id.card2);
		card1.setVisibility(View.INVISIBLE);
		card2.setVisibility(View.INVISIBLE);
		ViewTreeObserver vto = card1.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					hasMeasured = true;
					updateLayoutParam(card1);
					updateLayoutParam(card2);
				}
				return true;
			}
		});
		registerLocation();
		getData();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch reaching the activity is passed to the detector, and the method reports it
		// as handled whatever the detector returns.
		gesture.onTouchEvent(event);
		return true;
	}

	/**
	 * Requests the home page for the city in the saved location; parsing and display happen in
	 * task.
	 */
	private void getData() {
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("cityid", MyPrefer.getInstance().getLocation().cityId);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("getHomePageInfo"));
		new HttpTask(bean, task, NewHomeActivity.this, true, false);
	}

	/**
	 * Fills the top of one card with sellList[position] and its bottom slots with
	 * dealList[2*position] and dealList[2*position + 1], hiding a slot that has no item. position
	 * must be inside sellList; with 3 sell and 5 deal items, position 2 shows deal 4 on the left
	 * and hides the right slot.
	 */
	private void fillCard(int position, View view) {
		Deal deal = sellList.get(position);
		// 底部两项
		View leftView = view.findViewById(R.id.dealLeft);
		View rightView = view.findViewById(R.id.dealRight);
		// 底部两项end

		// 上部
		TextView sellName = (TextView) view.findViewById(R.id.sellName);
		TextView giftName = (TextView) view.findViewById(R.id.giftName);
		ImageView imageView = (ImageView) view.findViewById(R.id.sellPhoto);
		View sellView = view.findViewById(R.id.sell);
		sellName.setText(StringUtils.nullToString(deal.carName));
		giftName.setText(StringUtils.nullToString(deal.title));
		// Each area's view is tagged with the Deal it shows.
		sellView.setTag(deal);
		IImage.displayImage(deal.photo, imageView);
		logger.e("=======>" + deal.photo);
		// 上部end

		// 底部两项
		if (dealList != null) {
			if (position * 2 < dealList.size()) {
				Deal leftDeal = dealList.get(position * 2);
				TextView dealLeftName = (TextView) view.findViewById(R.id.dealLeftName);
				TextView dealLeftNum = (TextView) view.findViewById(R.id.dealLeftNum);
				ImageView dealLeftImageView = (ImageView) view.findViewById(R.id.dealLeftPhoto);
				dealLeftName.setText(leftDeal.title);
				// The count is formatted into the string resource template, and the result is
				// rendered as HTML.
				dealLeftNum.setText(Html.fromHtml(String.format(getString(R.string.home_tiem_deal_num), leftDeal.num)));
				IImage.displayImage(leftDeal.photo, dealLeftImageView);
				leftView.setTag(leftDeal);
				leftView.setVisibility(View.VISIBLE);
			} else {
				leftView.setVisibility(View.GONE);
			}
			if (position * 2 + 1 < dealList.size()) {
				Deal rightDeal = dealList.get(position * 2 + 1);
				TextView dealRightName = (TextView) view.findViewById(R.id.dealRightName);
				TextView dealRightNum = (TextView) view.findViewById(R.id.dealRightNum);
				ImageView dealRightImageView = (ImageView) view.findViewById(R.id.dealRightPhoto);
				dealRightName.setText(rightDeal.title);
				dealRightNum.setText(Html.fromHtml(String.format(getString(R.string.home_tiem_deal_num), rightDeal.num)));
				IImage.displayImage(rightDeal.photo, dealRightImageView);
				rightView.setTag(rightDeal);
				rightView.setVisibility(View.VISIBLE);
			} else {
				rightView.setVisibility(View.GONE);
			}
			// 底部两项end
		} else {
			leftView.setVisibility(View.GONE);
			rightView.setVisibility(View.GONE);
		}
	}

	/**
	 * Heights come from the sell view's measured width, so this must run after measurement. The
	 * top photo gets width / 2.2, roughly 300 for 660 px. Each bottom photo gets half the width
	 * less 5 dp and 1 px, scaled by 210/325 in integer math: 660 px with 5 dp = 10 px gives (330 -
	 * 10 - 1) * 210 / 325 = 206.
	 */
	private void updateLayoutParam(View v) {

		ImageView imageView = (ImageView) v.findViewById(R.id.sellPhoto);
		View sellView = v.findViewById(R.id.sell);
		// The cast needs each photo to sit in a LinearLayout, or it throws ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		lp.height = (int) (sellView.getMeasuredWidth() / 2.2);
		imageView.setLayoutParams(lp);


		ImageView dealLeftImageView = (ImageView) v.findViewById(R.id.dealLeftPhoto);
		lp = (LinearLayout.LayoutParams) dealLeftImageView.getLayoutParams();
		lp.height = ((sellView.getMeasuredWidth() / 2 - UIUtils.dip2px(this, 5) - 1) * 210 / 325);
		dealLeftImageView.setLayoutParams(lp);

		ImageView dealRightImageView = (ImageView) v.findViewById(R.id.dealRightPhoto);
		lp = (LinearLayout.LayoutParams) dealRightImageView.getLayoutParams();
		lp.height = ((sellView.getMeasuredWidth() / 2 - UIUtils.dip2px(this, 5) - 1) * 210 / 325);
		dealRightImageView.setLayoutParams(lp);
	}

	// 创建滑入/滑出动画，并把第2张移到第1张下方
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int moveToY = card1.getHeight() - card1.getPaddingBottom() * 7 / 10 + UIUtils.dip2px(NewHomeActivity.this, 10);
			cardIn = new TranslateAnimation(0, 0, moveToY, 0);
			cardIn.setDuration(1000);
			// fillAfter keeps each card at its end position once its 1000 ms slide finishes.
			cardIn.setFillAfter(true);

			cardOut = new TranslateAnimation(0, 0, 0, moveToY);
			cardOut.setDuration(1000);
			cardOut.setFillAfter(true);

			// card2 gets a one-off shift down by moveToY, held there by fillAfter, so it starts
			// hidden below card1 at the point cardIn slides from.
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, moveToY);
			translateAnimation.setFillAfter(true);
			card2.startAnimation(translateAnimation);
		}
	};

	private MyHttp task = new MyHttp() {

		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			boolean ret = super.doHttpInBackground(bean, cxt);
			if (ret) {
				JSONArray array = bean.getResponseJson().optJSONArray("dataList");
				List<Deal> tempSellList = new ArrayList<Deal>();
				List<Deal> tempDealList = new ArrayList<Deal>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						Deal deal = new Deal();
						deal.id = JsonUtils.getString(json, "id");
						deal.tag = JsonUtils.getInt(json, "tag");
						deal.carId = JsonUtils.getString(json, "carId");
						deal.title = JsonUtils.getString(json, "title");
						deal.temaihuiId = JsonUtils.getString(json, "temaihuiId");
						deal.num = JsonUtils.getString(json, "num");
						deal.photo = JsonUtils.getString(json, "photo");
						deal.gift = JsonUtils.getString(json, "gift");
						deal.carName = JsonUtils.getString(json, "carName");
						deal.flag = JsonUtils.getInt(json, "flag");
						if (deal.tag == 1) {
							tempDealList.add(deal);
						} else if (deal.tag == 0) {
							tempSellList.add(deal);
						}
					}
					bean.getOtherData().put("deal", tempDealList);
					bean.getOtherData().put("sell", tempSellList);
				}
			}
			return ret;
		}

		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			List<Deal> tempSellList = (List<Deal>) bean.getOtherData().get("sell");
			List<Deal> tempDealList = (List<Deal>) bean.getOtherData().get("deal");
			sellList.clear();
			dealList.clear();
			if (tempSellList != null) {
				sellList.addAll(tempSellList);
			}
			if (tempDealList != null) {
				dealList.addAll(tempDealList);
			}
			// Without a sell item there is no card to fill, and the cards stay hidden.
			if (sellList.isEmpty()) {
				return;
			}
			card1.setVisibility(View.VISIBLE);
			card2.setVisibility(View.VISIBLE);
			currentView = 0;
			fillCard(currentIndex, card1);
			fillCard((currentIndex + 1) % sellList.size(), card2);
			// The 500 ms delayed message makes the handler build the animations and move card2
			// below card1.
			handler.sendEmptyMessageDelayed(0, 500);
		}

		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		}
	};
}

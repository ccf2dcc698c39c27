/*
 * Displays the statistics rows built by CallStatsPresenter and lets the user toggle auto refresh
 * or trigger a single refresh from the menu. The screen subscribes to the presenter in onStart
 * before calling start, so the first events reach it, and in onStop it stops the update loop
 * before unsubscribing. Presenter events drive menu re-evaluation and rebuilding of the row views.
 */
package com.lanvino.voip.ui.shared.callstats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanvino.common.databinding.CallStatsBinding;
import com.lanvino.common.uiframework.presenters.PresenterEvent;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.voip.R;

import java.util.List;

public class CallStatsScreen extends AbstractScreen<CallStatsPresenter, CallStatsBinding> {

	public final static String ORIGIN_CALL_SCREEN = "ORIGIN_CALL_SCREEN";
	private static final String TAG = "CallStatsScreen";

	@Override
	public Class<? extends CallStatsPresenter> getPresenterClass() {
		return CallStatsPresenter.class;
	}

	@Override
	public String getTitle() {
		return getString(R.string.tCallStatistics);
	}

	@Override
	public CallStatsBinding inflateLayoutAndGetBinding(LayoutInflater inflater) {
		return CallStatsBinding.inflate(inflater);
	}

	@Override
	public void onPresenterEvent(PresenterEvent event) {
		// A mode change only affects the menu's checked state; a stats refresh also changes
		// whether a call is in progress, so both rows and menu are redone.
		if (CallStatsPresenter.Events.AUTO_REFRESH_CHANGED == event.getType()) {
			invalidateMenu();
		}
		else if (CallStatsPresenter.Events.CALL_STATS_REFRESH == event.getType()) {
			refreshCallStats();
			invalidateMenu();
		}
	}

	@Override
	public void onStart(Bundle arg0) {
		super.onStart(arg0);
		getPresenter().subscribe(this);
		getPresenter().start();
		invalidateMenu();
	}

	@Override
	public void onStop(boolean finishing) {
		getPresenter().stop();
		getPresenter().unsubscribe(this);
		super.onStop(finishing);
	}

	 @Override
	public void updateMenuItems(Menu menu, String state) {
		 super.updateMenuItems(menu, state);
		 for (int menuItemIndex = 0; menuItemIndex < menu.size(); menuItemIndex++) {
			 MenuItem item = menu.getItem(menuItemIndex);
			 if (item.getItemId() == R.id.miCallStatsAutoRefresh) {
				 item.setChecked(getPresenter().getAutoRefresh());
				 item.setVisible(getPresenter().isCallInProgress());
			 }
			 else if (item.getItemId() == R.id.miCallStatsRefresh) {
				 item.setVisible(getPresenter().isCallInProgress());
			 }
		 }
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.miCallStatsAutoRefresh) {
			// Acts as a toggle: when auto mode is on, refresh switches it off and fetches once;
			// when off, autoRefresh starts the loop.
			if(getPresenter().getAutoRefresh()){
				getPresenter().refresh();
			}else{
				getPresenter().autoRefresh();
			}
		}
		else if (item.getItemId() == R.id.miCallStatsRefresh) {
			getPresenter().refresh();
		}
		else{
			return super.onMenuItemClick(item);
		}
		return true;
	}

	/**
	 * With no items, only the message view is shown; otherwise every row view is removed and one
	 * view per item is inflated again on each refresh.
	 */
	private void refreshCallStats() {
		List<CallStatsPresenter.CallStatsItem> statsItems = getPresenter().getItems();
		if (statsItems.isEmpty()) {
            getBinding().callStatsMessage.setVisibility(View.VISIBLE);
			getBinding().callStatsContainer.setVisibility(View.GONE);
			getBinding().callStatsData.setVisibility(View.GONE);
		}
		else {
            getBinding().callStatsMessage.setVisibility(View.GONE);
			getBinding().callStatsContainer.setVisibility(View.VISIBLE);
			getBinding().callStatsData.setVisibility(View.VISIBLE);
			getBinding().callStatsData.removeAllViews();
			for (CallStatsPresenter.CallStatsItem item : statsItems) {
				View itemView = getActivity().getLayoutInflater().inflate(R.layout.call_stats_item_v2, null);
				TextView titleTextView = (TextView) itemView.findViewById(R.id.call_stats_item_title);
				TextView valueTextView = (TextView) itemView.findViewById(R.id.call_stats_item_value);
				titleTextView.setText(item.title);
				if(item.value != null){
					valueTextView.setVisibility(View.VISIBLE);
					valueTextView.setText(item.value);
				}else{
					valueTextView.setVisibility(View.GONE);
				}
				getBinding().callStatsData.addView(itemView);
			}
		}
	}

	@Override
	public int getMenuId() {
		return R.menu.call_stats_screen_menu;
	}
}

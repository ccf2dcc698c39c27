/*
 * Shows stored profiles in a RecyclerView and replaces the whole list each time the observable
 * emits. Updates start only once onStart is called, and they stop when the given disposable is
 * cleared. Each row passes taps, delete clicks and keep-password changes to the constructor
 * callbacks. A row also expands or collapses its details panel, and the expanded usernames are
 * recorded in the shared set so the state survives rebinding.
 */
package com.lanvino.voip.ui.login.multiprofile

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.ProfileInfo
import com.lanvino.common.ui.onClick
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.uiframework.lists.recycler.inflateForRecycler
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class ProfileListAdapter(
    private val observableList: Observable<List<ProfileInfo>>,
    private val mExpandedItems: MutableSet<String>,
    private val onProfileSelected: (ProfileInfo) -> Unit,
    private val onKeepPasswordNewValue: (ProfileInfo, Boolean) -> Unit,
    private val onDeleteClicked: (ProfileInfo) -> Unit,
    private val branding: Branding
) : RecyclerView.Adapter<ProfileListAdapter.ViewHolder>() {

    private var items = emptyList<ProfileInfo>()

    override fun getItemCount() = items.size

    fun onStart(startStopDisposables: CompositeDisposable) {
        observableList
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Each emission replaces the list and redraws every row, because no diffing is
                // done.
                items = it;
                notifyDataSetChanged();
            }, { CrashInDebug.with(TAG, it); })
            .addTo(startStopDisposables)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflateForRecycler(parent, R.layout.profile_list_screen_list_item)
        return ViewHolder(view)
            .also { viewHolder ->
                view.onClick { onProfileSelected(viewHolder.profileInfo) }
                branding.rippleOnTouchBounded(view, ESetting.ColorSelection)
            }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.profile_screen_list_item_name)
        var deleteAccountImageView: ImageView = itemView.findViewById(R.id.profile_screen_list_item_delete)
        var keepPasswordCheckBox: CheckBox = itemView.findViewById(R.id.profile_screen_list_item_keep_password_checkbox)
        var moreContainer: ViewGroup = itemView.findViewById(R.id.profile_screen_list_item_more_container)
        var moreArrow: ImageView = itemView.findViewById(R.id.profile_screen_list_item_arrow_more)
        lateinit var profileInfo: ProfileInfo

        fun bind(item: ProfileInfo) {
            profileInfo = item
            name.text = item.username
            // Expansion is read from the shared set rather than from the recycled view. A holder
            // reused for another row therefore shows that row's own state.
            if (mExpandedItems.contains(item.username)) {
                moreContainer.visibility = View.VISIBLE
                moreArrow.rotation = 180F
            } else {
                moreContainer.visibility = View.GONE
                moreArrow.rotation = 0F
            }
            // The toggle decides from the current visibility and keeps the set in step. The arrow
            // animates here, but bind sets its rotation directly.
            moreArrow.onClick {
                if (moreContainer.visibility == View.VISIBLE) {
                    mExpandedItems.remove(item.username)
                    moreContainer.visibility = View.GONE
                    moreArrow.animate().rotation(0F)

                } else {
                    mExpandedItems.add(item.username)
                    moreContainer.visibility = View.VISIBLE
                    moreArrow.animate().rotation(180F)
                }
            }

            deleteAccountImageView.onClick {
                onDeleteClicked(item)
            }

            // The old listener is removed before isChecked is set. Otherwise binding a recycled
            // holder would report a change for the new item.
            keepPasswordCheckBox.setOnCheckedChangeListener(null)
            keepPasswordCheckBox.isChecked = item.keepPassword
            keepPasswordCheckBox.setOnCheckedChangeListener { _, value ->
                onKeepPasswordNewValue(profileInfo, value)
            }
        }


    }


    companion object {
        private const val TAG = "ProfileListAdapter"
    }
}

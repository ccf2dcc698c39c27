package com.lanvino.common.util.im;

import android.content.Context;
import android.text.TextUtils;

import com.lanvino.common.R;
import com.lanvino.common.controller.contacts.buddy.Buddy;
import com.lanvino.common.controller.im.BuddyKeyUtils;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.kotlin.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ParticipantsSet extends HashSet<Participant> {

	private String TAG = "ParticipantsSet";
	
	private Buddy mFirstBuddy;

	public ParticipantsSet() {
	}
	
	public ParticipantsSet(String serializedParticipants) {
		
		if (TextUtils.isEmpty(serializedParticipants))
			return;
		
		String [] participants = serializedParticipants.split("\\$");
		for(String pariticipantKey : participants) {
			Participant p = new Participant(pariticipantKey);
			if(p.getType() == null){
				Log.d(TAG, "ParticipantsSet: remote: " + p.getRemoteAddress() + " account " + p.getAccount());
				continue;
			}
			add(p);
		}
	}
	
	public ParticipantsSet(Collection<Participant> participants) {
		super(participants);
	}

	public Buddy getFirstParticipant() {
		
		if (mFirstBuddy == null) {
			if (!isEmpty())
			    mFirstBuddy = BriaGraph.INSTANCE.getBuddies().getBuddyByNewKey(iterator().next().getKey());
		}
		
		return mFirstBuddy;
	}
	
	public Participant getFirst() {
		if (!isEmpty())
			return iterator().next();
		
		return null;
	}
		
	public String getFirstParticipantKey() {
		if (size() > 0) {
			
			return iterator().next().getKey();
		}
		return null;
	}
	
	public String getParticipantsString() {
		
		int participantsNumber = size();
		if (participantsNumber == 1) {
			Participant participant = iterator().next();
			String name = participant.getName();
			if (name == null) {
				CrashInDebug.with(TAG, "Participant name is null..? " + participant);
				return "";
			}
			return name;
		} else if (size() > 1) {
			StringBuilder participants = new StringBuilder();
			ArrayList<Participant> list = getList();
			for (int i = 0; i < list.size(); i++) {
				participants.append(list.get(i).getName()); 
				if (i < list.size() - 1) {
					participants.append(" " ); 
				}
			}
			
			return participants.toString();
		}
		else {
			return "";
		}
	}

	public boolean containtsBuddyKey(String buddyKey){
	    for(Participant p : this){
	       if(TextUtils.equals(buddyKey, p.getKey()))
	           return true;
	    }
	    return false;
	}

	public boolean containsRemoteAddress(String remoteAddress){
		for(Participant p : this){
			if(TextUtils.equals(remoteAddress, p.getRemoteAddress()))
				return true;
		}
		return false;
	}

	public String getShortParticipantList(Context context){
		ArrayList<Participant> list = getList();
		if(list.isEmpty()){
			return context.getString(R.string.tNoParticipants);
		}
		StringBuilder res = new StringBuilder().append(list.get(0).getName());
		if(this.size() == 2){
			res.append(", ").append(list.get(1).getName());
		}
		else if(this.size() > 2){
			res.append(" ").append(context.getResources().getString(R.string.tNumberOfOtherParticipants, this.size() - 1));
		}
		return res.toString();
	}

	public static String getShortParticipantList(Context context, List<String> list){
		if(list.size() == 0){
			return context.getString(R.string.tNoParticipants);
		}
		StringBuilder res = new StringBuilder().append(list.get(0));
		if(list.size() == 2){
			res.append(", ").append(list.get(1));
		}
		else if(list.size() > 2){
			res.append(" ").append(context.getResources().getString(R.string.tNumberOfOtherParticipants, list.size() - 1));
		}
		return res.toString();
	}

	public String getSerializedParticipantKeys() {
		
		ArrayList<String> sortedParticipantsList = new ArrayList<String>();
		
		for(Participant p : this) {
			sortedParticipantsList.add(p.getKey());
		}
		
		Collections.sort(sortedParticipantsList);
		
		StringBuilder sb = new StringBuilder();
		
		for(int i = 0; i < sortedParticipantsList.size(); ++i) {
			sb.append(sortedParticipantsList.get(i));
			if (i < sortedParticipantsList.size() - 1)
				sb.append("$");
		}
		
		return sb.toString(); 
	}
	
	public Set<String> getSetOfBuddyKeys() {
		
		HashSet<String> se = new HashSet<String>();
		
		for(Participant p : this) {
			se.add(p.getKey());
		}
		
		return se;
	}

	public ArrayList<Participant> getList(){
		ArrayList<Participant> res = new ArrayList<>(this);
		Collections.sort(res, (obj1, obj2) -> {
			return obj1.getKey().compareTo(obj2.getKey());
		});
		return res;
	}

	@Override
	public String toString() {
		return getSerializedParticipantKeys();
	}
	
	public boolean add(Participant participant) {
		
		if(participant.getType() == null){
			return false;
		}
		
		for(Participant part : this){
			if(part.getKey().equals(participant.getKey())){
				return false;
			}
		}
		
		return super.add(participant);
	}
	
	public ParticipantsSet removeSelf() {
		Collection<String> selfBuddyKeys = ListUtils.map(BriaGraph.INSTANCE.getXmppBuddies().getSelfInfos(), (input) -> {
			return BuddyKeyUtils.getNewBuddyKey(input);
		});
		
		Set<String> self = new HashSet<String>(selfBuddyKeys);
		
		ParticipantsSet removedSelf = new ParticipantsSet();
		
		for (Participant p : this) {
			if (!self.contains(p.getKey()))
				removedSelf.add(p);
		}
		
		return removedSelf;
	}
	
}

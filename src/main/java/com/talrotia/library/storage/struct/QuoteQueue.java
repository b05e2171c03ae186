package com.talrotia.library.storage.struct;

import java.util.ArrayList;
import java.util.List;

import app.model.RefreshItem;

/**
 * The quotes of one reply, in the order their rows came. It is handed to the pages as one
 * refresh item (see _refresh(List&lt;RefreshItem&gt;)).
 */
public class QuoteQueue implements RefreshItem {

	private final List<QuoteStruct> queue = new ArrayList<QuoteStruct>();

	public synchronized void addStruct(QuoteStruct struct) {
		queue.add(struct);
	}

	public synchronized List<QuoteStruct> getQueue() {
		return new ArrayList<QuoteStruct>(queue);
	}

	public synchronized int size() {
		return queue.size();
	}
}

/*
 * Holds loaded items in a HashMap keyed by id and answers counts, lookups and searches from it.
 * The constructor calls the subclass's load before any subclass field initializer or constructor
 * body runs, so load may rely only on the fields set here.
 */
package com.rennofen.muscletriggerpoints.core;

import android.annotation.SuppressLint;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class FileDataStoreBase<T> implements IDataStore<T>{

	protected IDataStreamProvider mStreamProvider;
	protected Map<String,T> mInternalStorage = new HashMap<String,T>();
	protected String mFilename="";
		
	public FileDataStoreBase(String fileName,IDataStreamProvider streamProvider,String location) {
		this.mFilename = fileName;
		this.mStreamProvider = streamProvider;
		load(location);
	}
	

	@Override
	public int getCount() {
		return mInternalStorage.size();
	}

	@Override
	public T getById(String id) {
		return mInternalStorage.get(id);
	}

	@SuppressLint("NewApi")
	@Override
	public Collection<T> search(String keyword) {		
		// A null or empty keyword returns every item, so only non-empty keywords reach onSearch.
		if(keyword==null || keyword.isEmpty())
			return getAll();
		
		return onSearch(keyword);
	}

	@Override
	public Collection<T> getAll() {
		// Returns the map's live values view, which reflects later puts and has no set order.
		return mInternalStorage.values();		
	}
	
	@Override
	public abstract void load(String location);
	
	protected abstract Collection<T> onSearch(String keyword);
}

/*
 * Contract for an in-memory store, loaded from a location, looked up by id and searched by
 * keyword.
 */
package com.rennofen.muscletriggerpoints.core;

import java.util.Collection;

public interface IDataStore<T> {
	public void load(String location);
	
	public int getCount();
	
	public T getById(String id);
	
	public Collection<T> search(String searchString);
	
	public Collection<T> getAll();
	
}

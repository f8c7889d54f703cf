package com.fendano.core.resource;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loaded resources of one type, by the name of their file in folder.
 */
public class ResourceList<T extends LoadableResource> {
	private final String folder;
	private final Class<T> type;
	private final ConcurrentHashMap<String, T> loaded = new ConcurrentHashMap<String, T>();

	public ResourceList(String folder, Class<T> type) {
		this.folder = folder;
		this.type = type;
	}

	public T load(String name) throws Exception {
		// T needs a public constructor taking one File; the file is name resolved inside folder.
		T res = type.getConstructor(File.class).newInstance(new File(folder, name));
		res.load();
		// Stored only after load returns, so a failed load leaves no entry.
		loaded.put(name, res);
		return res;
	}

	/**
	 * Null where nothing of that name was loaded.
	 */
	public T get(String name) {
		return loaded.get(name);
	}
}

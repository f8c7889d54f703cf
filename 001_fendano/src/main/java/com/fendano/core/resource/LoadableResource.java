package com.fendano.core.resource;

import java.io.File;

/**
 * A resource read from a file. load reads it in, destroy lets go of what load made.
 */
public abstract class LoadableResource {
	protected File path;

	public LoadableResource(File path) {
		this.path = path;
	}

	/**
	 * With this constructor path stays null, and getPath returns null, until a subclass sets it.
	 */
	public LoadableResource() {
	}

	public File getPath() {
		return path;
	}

	public abstract void load() throws Exception;

	/**
	 * Only resources that can be written back override this.
	 */
	public void save() throws Exception {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " cannot be saved");
	}

	public abstract void destroy() throws Exception;
}

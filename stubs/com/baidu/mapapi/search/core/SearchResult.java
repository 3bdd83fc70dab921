// Stand-in for the Baidu search SDK's result base (no real SDK).
package com.baidu.mapapi.search.core;

public class SearchResult {
	/**
	 * Only NO_ERROR exists here, so a result never reports a failure; the real enum also has
	 * failure values.
	 */
	public enum ERRORNO { NO_ERROR }

	public ERRORNO error = ERRORNO.NO_ERROR;
}

/*
 * Template-driven data source for the discover page, fixed to Config.PAGE_DISCOVER and reporting
 * to the given listener.
 */
package com.youku.pgc.qssk.datasource;

import com.youku.pgc.cloudapi.base.CloudServiceDataset;
import com.youku.pgc.cloudapi.base.Config;

public class DiscoverDataSource extends TempleteDataSource {
	public DiscoverDataSource(CloudServiceDataset.DataSourceListener listener) {
		super(Config.PAGE_DISCOVER, listener);
	}
	
}

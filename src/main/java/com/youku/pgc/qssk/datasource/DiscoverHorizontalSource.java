/*
 * CommentDataSource built with fixed arguments: a fixed host string, no API or extra params, and a
 * page length of 5.
 */
package com.youku.pgc.qssk.datasource;

import com.youku.pgc.cloudapi.base.CloudServiceDataset;

public class DiscoverHorizontalSource extends CommentDataSource {
	public DiscoverHorizontalSource(CloudServiceDataset.DataSourceListener listener) {
		super("www.baidu.com",null, null, 5, listener);
	}
}

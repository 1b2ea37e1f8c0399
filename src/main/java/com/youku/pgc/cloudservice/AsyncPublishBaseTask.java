/*
 * Publish tasks first upload their media list through CloudUploader and then call the subclass's
 * sendReq to post the content. publishData.isUploaded records a fully uploaded batch, so a rerun
 * skips the upload. A batch with failures goes through OnExecuteFail's retry. publishData must be
 * set before execute or parseJSON is called.
 */
package com.youku.pgc.cloudservice;

import com.youku.framework.utils.NetWorkUtils;
import com.youku.pgc.cloudapi.CloudUploader;
import com.youku.pgc.qssk.activity.PublishMainActicity;

import org.json.JSONObject;

/** 
 * 发布相关的异步任务抽象
 */
public abstract class AsyncPublishBaseTask extends AsyncBaseTask {
	
	public PublishMainActicity.PublishData publishData;
	@Override
	protected void execute2() {//异步上传所有数据，完成后再发送
		publish();
	}
	
	protected void publish(){
		//if video is uploaded, do not upload again
		if(!publishData.isUploaded && publishData.list.size() > 0){
			for(PublishMainActicity.MediaData data:publishData.list){
				data.reset();
			}
			CloudUploader uploader = new CloudUploader(publishData.list);
			uploader.setListener(new CloudUploader.UploadListener() { 
				@Override public void onStart(CloudUploader.UploadData data) { } 
				public void onSuccess(CloudUploader.UploadData data) { 
					data.saveToCache();
				} 
				@Override public boolean onFailed(CloudUploader.UploadData data) {
					boolean b = true;
					// Returns false for a file's first six failures while online, pausing 200 ms
					// from its fourth such failure on; otherwise it returns true.
					if(data.tryTimes++ < 6 && NetWorkUtils.hasInternet()){
						b = false;
						if(data.tryTimes > 3){
							try {
								Thread.sleep(200);//不让频繁重传
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					return b;
				}
				
				@Override 
				public void onAllDone(int success, int fail) {
					// One failed file marks the whole batch not uploaded, and the rerun resets and
					// uploads every file again.
					if (fail > 0) {
						publishData.isUploaded = false;//上传失败了，记录状态
						OnExecuteFail();
					} else {
						publishData.isUploaded = true;//上传成功记录状态
						sendReq();//继续发送
					}	
				}
			}).start();
		}else{
			sendReq();
		}
	}
	
	protected abstract void sendReq();
	
	@Override
	protected JSONObject toJSON2() {
		return publishData == null ? null : publishData.toJSON();
	}

	@Override
	protected AsyncBaseTask parseJSON2(JSONObject json) { 
		// Parses into the existing publishData, so that object must already exist.
		publishData.parseJSON(json);
		return this;
	}

}

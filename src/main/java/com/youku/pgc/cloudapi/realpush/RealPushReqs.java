/*
 * Builds the three real-push requests (join, quit and pull) on a shared base. The base points each
 * of them at the real-push client URL, skips argument checks and turns off the safe-API path. Each
 * subclass fixes its API in its constructor. When the framework asks for parameters, a subclass
 * copies only its non-null public fields into the map, and JSON cids go in as their text.
 */
package com.youku.pgc.cloudapi.realpush;

import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealPushReqs {

	public static class RealPushBaseReqs extends BaseReq {
		public RealPushBaseReqs() {
		}
		
		/**
		 * Sends any real-push API with a prebuilt argument map passed to the base, so no subclass
		 * fields are involved.
		 */
		public RealPushBaseReqs(final EApi api, final Map<String, String> args) {
			super(args);
			setApi(api);
		}

		@Override
		protected boolean checkArgs() {
			return true;
		}

		@Override
		protected void toMap(Map<String, String> args) {
			
		}

		@Override
		public String getIpPreFix() {
			return Config.REALPUSH_CLIENT_URL;
		}

		@Override
		public boolean isUseSafeApi() {
			return false;
		}
	}

	public static class Join extends RealPushBaseReqs {
		public String id;
		/**
		 * Join sends cids as a JSON object, while Quit sends them as a JSON array. Both go out as
		 * JSON text under the same "cids" key.
		 */
		public JSONObject cids;

		public Join() {
			setApi(EApi.REALPUSH_JOIN);
		}

		@Override
		protected void toMap(Map<String, String> args) {
			super.toMap(args);
			// A null map is skipped quietly, and null fields are left out rather than sent as
			// empty values.
			if (args != null) {
				if (id != null) {
					args.put("id", id);
				}
				if (cids != null) {
					args.put("cids", cids.toString());
				}
			}
		}
	}

	public static class Quit extends RealPushBaseReqs {
		public String id;
		public JSONArray cids;

		public Quit() {
			setApi(EApi.REALPUSH_QUIT);
		}

		@Override
		protected void toMap(Map<String, String> args) {
			super.toMap(args);
			if (args != null) {
				if (id != null) {
					args.put("id", id);
				}
				if (cids != null) {
					args.put("cids", cids.toString());
				}
			}
		}
	}

	public static class Pull extends RealPushBaseReqs {
		public String id;

		public Pull() {
			setApi(EApi.REALPUSH_PULL);
		}

		@Override
		protected void toMap(Map<String, String> args) {
			super.toMap(args);
			if (args != null) {
				if (id != null) {
					args.put("id", id);
				}
			}
		}
	}

}

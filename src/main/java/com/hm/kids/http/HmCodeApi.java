/*
 * Picks the API base URL from the environment setting and provides one Retrofit-backed
 * ICodeService built on it with a Gson converter. The base URL is fixed when the service is first
 * created; a later environment change does not alter it.
 */
package com.hm.kids.http;

import com.hm.kids.utils.HmEnvironment;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HmCodeApi {
	public static final String BASE_URL_DEV = "https://dev.api.example";
	public static final String BASE_URL_TEST = "https://uat.api.example";
	public static final String BASE_URL_PRO = "https://api.example";

	private static volatile ICodeService sCodeService;


	/**
	 * 0：开发环境，1：测试环境，2：正式环境，其他按测试环境处理
	 */
	private static String getBaseUrlByEnv() {
		// Example: env 0 gives BASE_URL_DEV and 2 gives BASE_URL_PRO, while 3 or -1 reach the
		// final branch and get BASE_URL_TEST.
		int env = HmEnvironment.getEnv();
		if (env == 0) {
			return BASE_URL_DEV;
		} else if (1 == env) {
			return BASE_URL_TEST;
		} else if (2 == env) {
			return BASE_URL_PRO;
		}else{
			return BASE_URL_TEST;
		}
	}


	/**
	 * 获取CodeService实例
	 *
	 * @return CodeService
	 */
	public static ICodeService getCodeService() {
		if (sCodeService == null) {
			synchronized (HmCodeApi.class) {
				if (sCodeService == null) {
					Retrofit retrofit = HmApiCreator.getRetrofit(HmCodeApi.getBaseUrlByEnv(), GsonConverterFactory.create());
					// Double-checked on the volatile field, so only one service is created even
					// when several threads ask at once.
					sCodeService = retrofit.create(ICodeService.class);
				}
			}
		}
		return sCodeService;
	}
}

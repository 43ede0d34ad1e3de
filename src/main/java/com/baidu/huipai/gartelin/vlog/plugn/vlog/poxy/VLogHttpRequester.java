/*
 * Implements the IHttpRequester interface. It answers postAsyncRequest calls with fixed JSON, with
 * results from the app's own music, upload and caption APIs, or with a bridge refresh.
 * postAsyncRequest picks a route from the URL and, for the creator URL, from which key the params
 * map holds. Music answers return through handleSuccess or handleError, which wrap them in a
 * RequestResult for the caller's callback. Parameter values that arrive as 'k=v&k=v' strings are
 * split by getParamsMap before being copied into request beans. executeNetworkRequest is the
 * synchronous path: getParamValue flattens a JSONObject, getParamsStr turns it into a form body,
 * and OkHttp posts it.
 */
package com.baidu.huipai.gartelin.vlog.plugn.vlog.poxy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.commonlib.DataManager;
import com.baidu.commonlib.common.ApiException;
import com.baidu.commonlib.common.RequestDrWithNoMethod;
import com.baidu.commonlib.common.iview.ApiRequestListener;
import com.baidu.commonlib.net.FcHttpConnection;
import com.baidu.commonlib.net.NetWorkManager;
import com.baidu.commonlib.util.ConfigEnvironAttributes;
import com.baidu.huipai.MainApplication;
import com.baidu.huipai.bean.GetMusicCategoryRequest;
import com.baidu.huipai.bean.GetMusicListRequest;
import com.baidu.huipai.bean.GetMusicPlayRequest;
import com.baidu.huipai.bean.PostMusicPlayDataRequest;
import com.baidu.ugc.api.http.IHttpRequester;
import com.baidu.ugc.api.http.RequestCallback;
import com.baidu.ugc.api.http.RequestResult;
import com.google.gson.Gson;

import common.utils.ThreadPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state, only a static constant, so every call builds its own request objects
 * and maps.
 */
public class VLogHttpRequester implements IHttpRequester {

    /**
     * postAsyncRequest compares against this by exact equality, so the key-based routing runs only
     * when the URL is passed exactly like this, including the trailing '?'. executeNetworkRequest
     * appends 'cmd=...' directly after that '?'.
     */
    private static final String GARTELIN_BASE_URL = "https://gartelin.baidu.com/creator/api?";

    /**
     * Routes on the URL first. An exact match of the creator URL dispatches by params key,
     * substring matches send upload and caption calls to a thread pool, and 'freshRn' triggers a
     * bridge refresh. Branches that start network work return early and answer later from a
     * listener or worker. All other routes fall to the block at the end, which delivers result
     * with code 0 on the calling thread.
     */
    @Override
    public void postAsyncRequest(String url, Map<String, String> params, final RequestCallback requestCallback) {
        // Default answer. A route that does not overwrite this reaches the final block and is
        // handed '{}' with code 0, for example a creator-URL call whose params hold none of the
        // known keys.
        String result = "{}";
        // Prefix for every app endpoint below. The Runnables capture it, so it must stay
        // effectively final.
        String baseUrl = ConfigEnvironAttributes.getMetaValueByKey(MainApplication.get(), "API_BASE_URL");
        // The else-if chain tests keys in a fixed order, so if params held several known keys,
        // only the first one listed here is served.
        if (GARTELIN_BASE_URL.equals(url)) {
            // Answered from a fixed string with no network access. The callback receives it
            // synchronously through the final block.
            if (params.containsKey("vlog/aialbumconf")) {
                result = "{\"timestamp\":1568972918,\"logid\":\"2918209471\",\"status\":0,\"msg\":\"\",\"data\":{\"memory_photo\":{\"banner\":{\"close_times\":1,\"show_times\":1,\"banner_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/qmpic_X0pxjz_1566358856.png\"},\"video_mix_switch\":1,\"select_photo_num\":10,\"min_photo_num\":7,\"max_photo_num\":20,\"video_cut_startTime\":\"0\",\"video_cut_endTime\":\"10\",\"photo_type_limit\":[\"jpg\",\"png\",\"jpeg\",\"heic\"],\"title_suffix\":[\"\",\"的回忆\"],\"main_album\":{\"start_time\":\"2020-05-01\",\"end_time\":\"2022-05-03\",\"title\":\"儿童节的回忆\",\"sub_title\":\"2019年\"},\"tab_point_user_guide\":{\"show_switch\":1,\"show_times\":1},\"memory_sdk\":{\"switch\":1,\"conf\":[{\"type\":\"growup_dairy\",\"start_date\":\"2017-01-01\",\"end_date\":\"2019-06-30\",\"title\":\"宝宝的成长日记\",\"sub_title\":\"2019年\",\"num\":\"15\",\"index\":0},{\"type\":\"summer\",\"start_date\":\"2019-06-01\",\"end_date\":\"2019-08-31\",\"title\":\"盛如夏花\",\"sub_title\":\"2019年\",\"num\":\"15\",\"index\":1},{\"type\":\"spring\",\"start_date\":\"2019-03-01\",\"end_date\":\"2019-05-31\",\"title\":\"四季如春\",\"sub_title\":\"2019年\",\"num\":\"15\",\"index\":2}]},\"default_template\":{\"id\":\"5\",\"title\":\"简约\",\"icon\":\"http:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-7\\/1562760671008\\/692b15ddeb44.png\",\"ios_file\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-8\\/1566381764404\\/TimeAlbumDefault.zip\",\"android_file\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-8\\/1566381790274\\/hk_time_album.zip\",\"android_md5\":\"34aa500e0cde8ee050306fd2a752411e\",\"ios_md5\":\"8eac3e88f08fe49673cb1c9762cfd29c\",\"vid\":\"17378415577278422767\"},\"min_video_seconds\":\"3\",\"max_video_seconds\":\"-1\",\"max_video_num\":\"7\"}}}";
            } else if (params.containsKey("vlog/saveinit")) {
                result = "{\"timestamp\":1569231929,\"logid\":\"2729342749\",\"status\":0,\"msg\":\"\",\"data\":{\"isShowOriginal\":0,\"originalTips\":\"具有视频原创作者标签的作者可申明原创视频，勾选的视频将会进行视频原创审核\",\"remainPublishNum\":3,\"publishError\":{\"status\":0,\"tips\":\"\"}}}";
            } else if (params.containsKey("vlog/musiccat")) {
                String api = baseUrl + "json/feed/v1/MusicAPI/haoKanMusicCategories";
                GetMusicCategoryRequest getMusicCategoryRequest = new GetMusicCategoryRequest();
                RequestDrWithNoMethod requestDrWithNoMethod = new RequestDrWithNoMethod();

                // The answer arrives in the listener, not here. handleSuccess passes a success on
                // after rewriting its status, and handleError reduces any ApiException to code -1.
                NetWorkManager.getInstance().exceutePostForDr(getMusicCategoryRequest, api, requestDrWithNoMethod, new ApiRequestListener() {
                    @Override
                    public void onSuccess(int appcmd, String response) {
                        handleSuccess(response, requestCallback);
                    }

                    @Override
                    public void onError(ApiException e) {
                        handleError(requestCallback);
                    }
                }, true, 1000);
                // Returning here skips the final block, so the callback is not also fired with
                // '{}' on this thread.
                return;
            } else if (params.containsKey("vlog/musicsearch")) {
                GetMusicListRequest getMusicListRequest = new GetMusicListRequest();
                // The value under the key is a query-like string. For example, 'pn=2&catId=7'
                // becomes pageNum '2' and a catIds list holding '7'. A missing pair leaves pageNum
                // null or puts a null into the list.
                Map<String, String> map = getParamsMap(params.get("vlog/musicsearch"));
                getMusicListRequest.pageNum = map.get("pn");
                getMusicListRequest.catIds = new ArrayList<>();
                getMusicListRequest.catIds.add(map.get("catId"));
                // Page size is fixed at ten whatever the caller asked for.
                getMusicListRequest.pageSize = "10";
                String api = baseUrl + "json/feed/v1/MusicAPI/queryHaoKanMusic";

                RequestDrWithNoMethod requestDrWithNoMethod = new RequestDrWithNoMethod();

                NetWorkManager.getInstance().exceutePostForDr(getMusicListRequest, api, requestDrWithNoMethod, new ApiRequestListener() {
                    @Override
                    public void onSuccess(int appcmd, String response) {
                        handleSuccess(response, requestCallback);
                    }

                    @Override
                    public void onError(ApiException e) {
                        handleError(requestCallback);
                    }
                }, true, 1001);
                return;
            } else if (params.containsKey("vlog/musiclink")) {
                String api = baseUrl + "json/feed/v1/MusicAPI/haoKanMusicPlay";
                GetMusicPlayRequest request = new GetMusicPlayRequest();

                RequestDrWithNoMethod requestDrWithNoMethod = new RequestDrWithNoMethod();
                // Only 'tid' is read. For example, 'tid=123' gives musicIds ['123'].
                Map<String, String> map = getParamsMap(params.get("vlog/musiclink"));
                request.musicIds = new ArrayList<>();
                request.musicIds.add(map.get("tid"));
                NetWorkManager.getInstance().exceutePostForDr(request, api, requestDrWithNoMethod, new ApiRequestListener() {
                    @Override
                    public void onSuccess(int appcmd, String response) {
                        handleSuccess(response, requestCallback);
                    }

                    @Override
                    public void onError(ApiException e) {
                        handleError(requestCallback);
                    }
                }, true, 1002);
                return;
            } else if (params.containsKey("vlog/cameratemplatelist")) {
                result = "{\"timestamp\":1569382697,\"logid\":\"2297340461\",\"status\":0,\"msg\":\"\",\"data\":[{\"id\":\"5\",\"title\":\"简约\",\"icon\":\"http:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-7\\/1562760671008\\/692b15ddeb44.png\",\"ios_file\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-8\\/1566381764404\\/TimeAlbumDefault.zip\",\"ios_md5\":\"8eac3e88f08fe49673cb1c9762cfd29c\",\"android_file\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-8\\/1566381790274\\/hk_time_album.zip\",\"android_md5\":\"34aa500e0cde8ee050306fd2a752411e\",\"vid\":\"17378415577278422767\"},{\"id\":\"10\",\"title\":\"运动达人\",\"icon\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-8\\/1566378912632\\/46ccb6687590.png\",\"ios_file\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-8\\/1566378955036\\/tiyu.zip\",\"ios_md5\":\"abeb2aa140ecae2363e2447bbbf89b32\",\"android_file\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-9\\/1568629990172\\/sport_video.zip\",\"android_md5\":\"094d9a6a23665880630ae1bdfdc43670\",\"vid\":\"7289245842971731070\"},{\"id\":\"8\",\"title\":\"潮流\",\"icon\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-8\\/1566378164630\\/b40adf2c975f.png\",\"ios_file\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-8\\/1566378222701\\/shishang.zip\",\"ios_md5\":\"e4e7044a56a3b1834d549b25bb0f847f\",\"android_file\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-9\\/1568629946531\\/fashion_video.zip\",\"android_md5\":\"3b71698344582d5d3b7aeb14d9c0365c\",\"vid\":\"14153417552354374600\"},{\"id\":\"4\",\"title\":\"旅行\",\"icon\":\"http:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-7\\/1562576339155\\/9285664e8b88.png\",\"ios_file\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-8\\/1566376752488\\/journey.zip\",\"ios_md5\":\"3815115b34dc2fe351ae949997b5364e\",\"android_file\":\"https:\\/\\/bj.bcebos.com\\/baidu-rmb-video-cover-1\\/2019-5\\/1557230145191\\/hk_journey_superposition.zip\",\"android_md5\":\"5393d44784fcd33513dc03da869ba3bd\",\"vid\":\"14036581139389219983\"},{\"id\":\"9\",\"title\":\"我的日记\",\"icon\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-8\\/1566378542195\\/1ac7c0fa5212.png\",\"ios_file\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-8\\/1566396028525\\/shenghuo.zip\",\"ios_md5\":\"22c788506ffd45f4c11aa7af1eaf2d77\",\"android_file\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-9\\/1568629891393\\/summer_life_video.zip\",\"android_md5\":\"b7b28c192db653b7a8944801a539b0d0\",\"vid\":\"12323524029954897286\"},{\"id\":\"2\",\"title\":\"萌萌哒\",\"icon\":\"http:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-7\\/1562576873270\\/82b0f5135a38.png\",\"ios_file\":\"https:\\/\\/bj.bcebos.com\\/baidu-rmb-video-cover-1\\/2019-5\\/1557027158529\\/cute.zip\",\"ios_md5\":\"e4630e09d9d2857033dd8b3b5712a357\",\"android_file\":\"https:\\/\\/bj.bcebos.com\\/baidu-rmb-video-cover-1\\/2019-5\\/1557230016834\\/hk_cute.zip\",\"android_md5\":\"bc9fa3697f95269bc64823c885a6f491\",\"vid\":\"9218290130407968414\"},{\"id\":\"3\",\"title\":\"记忆\",\"icon\":\"http:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-7\\/1562576824414\\/7d5c55e9ba43.png\",\"ios_file\":\"https:\\/\\/bj.bcebos.com\\/baidu-rmb-video-cover-1\\/2019-5\\/1557027280484\\/years.zip\",\"ios_md5\":\"3e52432017a96caa9157928ca7beae52\",\"android_file\":\"https:\\/\\/bj.bcebos.com\\/baidu-rmb-video-cover-1\\/2019-5\\/1557230078491\\/hk_years.zip\",\"android_md5\":\"9ad53c91d627c678bc09b3561ca041cc\",\"vid\":\"11937442158179808495\"},{\"id\":\"1\",\"title\":\"一天\",\"icon\":\"http:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-7\\/1562576885031\\/722454b3a737.png\",\"ios_file\":\"https:\\/\\/bj.bcebos.com\\/baidu-rmb-video-cover-1\\/2019-5\\/1557373380222\\/OneDay.zip\",\"ios_md5\":\"39ba752103100f1e957d6554c1f39112\",\"android_file\":\"https:\\/\\/bj.bcebos.com\\/baidu-rmb-video-cover-1\\/2019-5\\/1557229959618\\/hk_one_day.zip\",\"android_md5\":\"de2cfdd3b45236bc5bc0a1bdc6558e14\",\"vid\":\"6511564019494286493\"},{\"id\":\"11\",\"title\":\"雨天\",\"icon\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-8\\/1566383558548\\/ff133c2de792.png\",\"ios_file\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-8\\/1566383615585\\/yutian.zip\",\"ios_md5\":\"4cc499c998d95f18396b9e302ac58521\",\"android_file\":\"https:\\/\\/pic.rmb.bdstatic.com\\/baidu-rmb-video-cover-1\\/2019-9\\/1568630043583\\/rainy_day_video.zip\",\"android_md5\":\"1d1045e1ed086f06abb92977cf3e3564\",\"vid\":\"4061975620287302489\"}]}";
            } else if (params.containsKey("vlog/aialbummodels")) {
                result = "{\"timestamp\":1569394168,\"logid\":\"2968158233\",\"status\":0,\"msg\":\"\",\"data\":[{\"type\":\"growup_dairy\",\"model_list\":[{\"model_name\":\"age2_v1.bin\",\"model_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/2019-5\\/1559284668429\\/age2_v1.bin\",\"model_md5\":\"b6f5c3f1aef13398f15ab61602ac5f0f\"},{\"model_name\":\"nima_v1.bin\",\"model_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/2019-5\\/1557306558320\\/nima_v1.bin\",\"model_md5\":\"6ec94baedf6cbdf6f4e8014be759fd94\"}]},{\"type\":\"summer\",\"model_list\":[{\"model_name\":\"mobilenet_v1.bin\",\"model_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/2019-5\\/1557925601476\\/mobilenet_v1.bin\",\"model_md5\":\"39ee370c2baafb0d126c04e0b3f81a36\"},{\"model_name\":\"nima_v1.bin\",\"model_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/2019-5\\/1557306558320\\/nima_v1.bin\",\"model_md5\":\"6ec94baedf6cbdf6f4e8014be759fd94\"},{\"model_name\":\"io_door_v1.bin\",\"model_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/2019-5\\/1559284585365\\/io_door_v1.bin\",\"model_md5\":\"c4f1d0506d411769945a7f1ae0f6afd4\"}]},{\"type\":\"spring\",\"model_list\":[{\"model_name\":\"mobilenet_v1.bin\",\"model_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/2019-5\\/1557925601476\\/mobilenet_v1.bin\",\"model_md5\":\"39ee370c2baafb0d126c04e0b3f81a36\"},{\"model_name\":\"nima_v1.bin\",\"model_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/2019-5\\/1557306558320\\/nima_v1.bin\",\"model_md5\":\"6ec94baedf6cbdf6f4e8014be759fd94\"},{\"model_name\":\"io_door_v1.bin\",\"model_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/2019-5\\/1559284585365\\/io_door_v1.bin\",\"model_md5\":\"c4f1d0506d411769945a7f1ae0f6afd4\"}]},{\"type\":\"food\",\"model_list\":[{\"model_name\":\"mobilenet_v1.bin\",\"model_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/2019-5\\/1557925601476\\/mobilenet_v1.bin\",\"model_md5\":\"39ee370c2baafb0d126c04e0b3f81a36\"},{\"model_name\":\"nima_v1.bin\",\"model_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/2019-5\\/1557306558320\\/nima_v1.bin\",\"model_md5\":\"6ec94baedf6cbdf6f4e8014be759fd94\"}]},{\"type\":\"catdog\",\"model_list\":[{\"model_name\":\"mobilenet_v1.bin\",\"model_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/2019-5\\/1557925601476\\/mobilenet_v1.bin\",\"model_md5\":\"39ee370c2baafb0d126c04e0b3f81a36\"},{\"model_name\":\"nima_v1.bin\",\"model_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/2019-5\\/1557306558320\\/nima_v1.bin\",\"model_md5\":\"6ec94baedf6cbdf6f4e8014be759fd94\"}]},{\"type\":\"smartcover\",\"model_list\":[{\"model_name\":\"face_det_v1.bin\",\"model_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/2019-7\\/1563970735446\\/face_det_v1.bin\",\"model_md5\":\"0af51efe93760159197d64bde7ec560f\"},{\"model_name\":\"nima_v1.bin\",\"model_url\":\"https:\\/\\/pic.rmb.bdstatic.com\\/2019-5\\/1557306558320\\/nima_v1.bin\",\"model_md5\":\"6ec94baedf6cbdf6f4e8014be759fd94\"}]}]}";
            } else if (params.containsKey("vlog/musicupload")) {
                String api = baseUrl + "json/feed/v1/MusicAPI/uploadHaoKanMusicPlay";
                PostMusicPlayDataRequest request = new PostMusicPlayDataRequest();
                RequestDrWithNoMethod requestDrWithNoMethod = new RequestDrWithNoMethod();
                Map<String, String> map = getParamsMap(params.get("vlog/musicupload"));
                // Only 'tid' is read from the value string, as in the play-link branch.
                request.musicId = map.get("tid");

                // Both listener methods are empty, so the outcome of this call is dropped. The
                // return below means requestCallback is never invoked for this key.
                NetWorkManager.getInstance().exceutePostForDr(request, api, requestDrWithNoMethod, new ApiRequestListener() {
                    @Override
                    public void onSuccess(int appcmd, String response) {
                        //上传成功
                    }

                    @Override
                    public void onError(ApiException e) {
                        //上传失败
                    }
                }, false, 1003);
                return;
            }
        } else if (url.contains("VideoUploadAPI/addVideoMutiPart")) {
            // getDataFromNet's return value is used directly as the answer, so the request runs
            // inside this pool task. The callback is therefore invoked on a pool thread, not on
            // the caller's thread.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String requestUrl = baseUrl + "json/feed/v1/VideoUploadAPI/addVideoMutiPart";

                    // The posted JSON has two parts: a 'header' object with token, username and
                    // password, and a 'body' holding the caller's params map, e.g.
                    // {"header":{"token":...,"username":...,"password":...},"body":{...}}.
                    Map<String, Object> body = new HashMap<String, Object>();

                    Map<String, String> header = new HashMap<String, String>();
                    Context context = MainApplication.get();
                    // The token comes from the environment configuration under the key "token",
                    // and the credentials come from DataManager.
                    header.put("token", ConfigEnvironAttributes.getMetaValueByKey(context, "token"));
                    header.put("username", DataManager.getInstance().getUserName());
                    header.put("password", DataManager.getInstance().getPassword());
                    body.put("header", header);
                    body.put("body", params);
                    String json = gson.toJson(body);
                    // The cast to String means any other return type from getDataFromNet would
                    // throw ClassCastException on the pool thread.
                    String str = (String) FcHttpConnection.getDataFromNet(0, null, json.getBytes(), requestUrl);
                    // Only result is set here. code keeps whatever default RequestResult gives it,
                    // whereas the final block sets 0 explicitly.
                    RequestResult requestResult = new RequestResult();
                    requestResult.result = str;
                    requestCallback.onRequest(requestResult);
                }
            });
            return;
        } else if (url.contains("CaptionService/autoCaption")) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String requestUrl = baseUrl + "json/feed/v1/CaptionService/autoCaption";

                    Map<String, Object> body = new HashMap<String, Object>();

                    Map<String, String> header = new HashMap<String, String>();
                    Context context = MainApplication.get();
                    header.put("token", ConfigEnvironAttributes.getMetaValueByKey(context, "token"));
                    header.put("username", DataManager.getInstance().getUserName());
                    header.put("password", DataManager.getInstance().getPassword());
                    body.put("header", header);
                    body.put("body", params);

                    String json = gson.toJson(body);
                    String str = (String) FcHttpConnection.getDataFromNet(0, null, json.getBytes(), requestUrl);
                    RequestResult requestResult = new RequestResult();
                    requestResult.result = str;
                    requestCallback.onRequest(requestResult);
                }
            });
            return;
        } else if (url.equals("freshRn")) {
            MainApplication.get().reactNativeBridgePackage.recordBridgeModule.freshRn();
            return;
        }

        // Only this path checks the callback for null before calling it.
        if (requestCallback != null) {
            RequestResult requestResult = new RequestResult();
            requestResult.code = 0;
            requestResult.result = result;
            requestCallback.onRequest(requestResult);
        }
    }

    /**
     * Turns 'k=v&k=v' into a map. Values are stored as they are, without URL decoding, and a later
     * duplicate key overwrites an earlier one, so 'a=1&a=2' gives a → '2'.
     */
    private Map<String, String> getParamsMap(String string) {
        Map<String, String> map = new HashMap<>();
        // Null or empty input yields an empty map rather than null, so the callers' map.get calls
        // return null instead of throwing.
        if (string == null || TextUtils.isEmpty(string)) {
            return map;
        }
        // Each piece is cut at its first '=', so 'a=b=c' maps a to 'b=c'. Every piece here is
        // expected to contain '=', because indexOf returning -1 would make substring throw.
        if (string.contains("&")) {
            String[] strArray = string.split("&");
            for (String str : strArray) {
                int index = str.indexOf("=");
                String key = str.substring(0, index);
                String value = str.substring(index + 1);
                map.put(key, value);
            }
        } else {
            // A single pair with no '&'. Input with no '=' at all, such as 'abc', is skipped and
            // the map stays empty.
            if (string.contains("=")) {
                int index = string.indexOf("=");
                String key = string.substring(0, index);
                String value = string.substring(index + 1);
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Reports failure as code -1 with no result text. The ApiException detail does not reach the
     * caller.
     */
    private void handleError(RequestCallback requestCallback) {
        if (requestCallback != null) {
            RequestResult requestResult = new RequestResult();
            requestResult.code = -1;
            requestCallback.onRequest(requestResult);
        }
    }

    /**
     * Parses the server answer and forwards it with code 0.
     */
    private void handleSuccess(String json, RequestCallback requestCallback) {
        RequestResult result = new RequestResult();
        if (requestCallback != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Any status the server sent is replaced with the string "0", so the answer
                // reports status 0 whenever the body parses. The fixed local answers carry a
                // numeric 0 instead.
                jsonObject.put("status", "0");
                result.code = 0;
                result.result = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                result.code = -1;
            }
            requestCallback.onRequest(result);
        }
    }

    @Override
    public void getAsyncRequest(String s, RequestCallback requestCallback) {
    }

    @Override
    public RequestResult getRequest(String s) {
        return null;
    }

    @Override
    public RequestResult postRequest(String s, Map<String, String> map) {
        return null;
    }

    /**
     * Synchronous POST to the creator URL: the JSONObject is flattened into a form-encoded body,
     * and the response text or null is returned.
     */
    @Override
    public String executeNetworkRequest(String cmd, JSONObject jsonObject, boolean b) {
        // Declares the body as form-encoded UTF-8, which matches the percent-encoded pairs built
        // by getParamsStr.
        MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");

        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, getParamsStr(jsonObject));
        String url = GARTELIN_BASE_URL + "cmd=" + cmd + "&version=5.5.5.1";
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        try {
            // execute() blocks the calling thread until the response arrives or an IOException is
            // thrown.
            Response response = NetWorkManager.getInstance().getOkHttpClient().newCall(request).execute();
            ResponseBody body = response.body();
            // The HTTP status code is not checked, so a response body is returned whatever its
            // status. null is returned only when there is no body or an IOException occurred.
            if (body != null) {
                return body.string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encodes the flattened string once and sends the same value under two field names. The first
     * name is encoded too, so its '/' becomes %2F. If keys iterate as a then b, {a:1,b:"x"} gives
     * 'vlog%2Fcameradata=a%3D1%26b%3Dx%26&videodata=a%3D1%26b%3Dx%26'. Because the inner '=' and
     * '&' are encoded, the inner pairs stay inside a single form field.
     */
    private String getParamsStr(JSONObject jsonObject) {
        String encodeValue = Uri.encode(getParamValue(jsonObject));
        String paramStr = Uri.encode("vlog/cameradata") + "=" + encodeValue + "&" + "videodata" + "=" + encodeValue;
        return paramStr;
    }

    /**
     * Builds 'key=value&' for each key in iteration order and skips any key equal to "sign"
     * ignoring case. The trailing '&' is kept, and an empty object gives an empty string. Each
     * value is appended through opt as its string form, so nested objects appear as their JSON
     * text.
     */
    private String getParamValue(JSONObject jsonObject) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> iterable = jsonObject.keys();
        while (iterable.hasNext()) {
            String key = iterable.next();
            if ("sign".equalsIgnoreCase(key)) {
                continue;
            }
            stringBuilder.append(key).append("=").append(jsonObject.opt(key)).append("&");
        }
        return stringBuilder.toString();
    }
}

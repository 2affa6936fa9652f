/*
 * Declares, as one Retrofit service interface, the HTTP contract with an api.php backend: login
 * and account changes, home page content, goods and category listings, cart, favorites, shipping
 * addresses, coupons, orders, payment, messages, refunds and group buying. Nothing here sends a
 * request. A Retrofit instance turns each method into a Call, which goes over the network only
 * when the caller executes or enqueues it, and a Call runs only once, so clone it to retry. Every
 * method returns the raw ResponseBody, so the caller must parse the reply and close the body. The
 * interface keeps no state: uid, token and the from source are passed as arguments on each call,
 * and no call order is enforced here.
 */
package zendevo.zallevan.com.netlib.interfaces;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface IHttpService {

    //用户登陆，账号密码登陆
    @FormUrlEncoded
    @POST("/api.php/User/login")
    Call<ResponseBody> loginWithAccount(
            @Field("from") String from,  //android
            @Field("username") String username,  //账号
            @Field("password") String password,  //登陆密码
            @Field("token") String push_token);  //推送token


    //修改密码
    @FormUrlEncoded
    @POST("api.php/User/change_pwd")
    Call<ResponseBody> changePassword(
            @Field("uid") String uid,  //用户uid
            @Field("token") String token,  //用户token
            @Field("telphone") String telphone,  //手机号
            @Field("password") String password,  //原密码
            @Field("new_password") String new_password);  //新密码

    //用户登陆，账号密码登陆
    @FormUrlEncoded
    @POST("/api.php/User/login")
    Call<ResponseBody> loginWithAccount(
            @FieldMap Map<String,String> map
    );


    //验证码发送
    @FormUrlEncoded
    @POST("/api.php/User/{action}")
    Call<ResponseBody> getVerificationCode(
            @Path("action")String action,
            @Field("telphone") String telphone,//手机号
            @Field("token") String token,
            @Field("uid") String uid

    );

    //注册用户
    @FormUrlEncoded
    @POST("/api.php/User/register")
    Call<ResponseBody> registerUser(
            @Field("from") String from,           //android
            @Field("telphone") String telphone,   //手机号码
            @Field("validate_code") String code,  //验证码
            @Field("password") String password,   //密码
            @Field("token") String token          //推送token
    );

    //验证码登陆
    @FormUrlEncoded
    @POST("/api.php/User/login_sms")
    Call<ResponseBody> loginWithVerify(
            @Field("from") String from,           //android
            @Field("telphone") String telphone,   //手机号码
            @Field("validate_code") String code,  //验证码
            @Field("token") String token          //推送token
    );

    //绑定手机号
    @FormUrlEncoded
    @POST("/api.php/User/modify_telphone")
    Call<ResponseBody> bindPhone(
            @Field("from")          String  from,       //来源
            @Field("uid")           String  uid,        //用户uid
            @Field("validate_code") String  code,       //验证码
            @Field("token")         String  token,      //用户token
            @Field("telphone")      String  telphone    //手机号
    );

    //找回密码，发送验证码
    @FormUrlEncoded
    @POST("/api.php/User/send_sm_f")
    Call<ResponseBody> findBackPasswordGetCode(
            @Field("token")     String  token,      //用户token
            @Field("telphone")  String  telphone    //手机号
    );

    //找回密码，校验验证码
    @FormUrlEncoded
    @POST("/api.php/User/check_modify_pwd_sm")
    Call<ResponseBody> findBackPasswordVertify(
            @Field("token")         String  token,      //用户token
            @Field("validate_code") String  code,       //验证码
            @Field("telphone")      String  telphone    //手机号
    );


    //获取用户已有的信息
    @FormUrlEncoded
    @POST("/api.php/User/have_info")
    Call<ResponseBody> getHaveInfo(
            @Field("token")     String  token,      //用户token
            @Field("uid")       String  uid
    );

    //更改用户密码
    @FormUrlEncoded
    @POST("/api.php/User/modify_pwd")
    Call<ResponseBody> modifyPassword(
            @Field("token")     String  token,      //用户token
            @Field("telphone")  String  telphone,   //手机号
            @Field("password")  String  password    //密码
    );


    //通过原来的密码校验账号的正确性
    @FormUrlEncoded
    @POST("/api.php/User/is_self")
    Call<ResponseBody> verifySelf(
            @Field("uid")       String  uid,         //用户uid
            @Field("password")  String  password,    //密码
            @Field("token")  String  token    //用户token
    );

    //修改用户昵称
    @FormUrlEncoded
    @POST("/api.php/User/modify_nickname")
    Call<ResponseBody> changeUsername(
            @Field("from")      String  from,           //来源
            @Field("uid")       String  uid,         //用户uid
            @Field("token")     String  token,      //用户token
            @Field("nickname")  String  nickname        //昵称
    );


    //修改用户性别
    @FormUrlEncoded
    @POST("/api.php/User/modify_gender")
    Call<ResponseBody> changeSex(
            @Field("from")      String  from,           //来源
            @Field("token")     String  token,      //用户token
            @Field("uid")       String  uid,         //用户uid
            @Field("gender")    String  gender        //性别
    );

    @Multipart
    @POST("/api.php/User/modify_head_img")
    Call<ResponseBody> changeAvatar(
            @Part List<MultipartBody.Part> parts
    );


    //首页加载接口
    @FormUrlEncoded
    @POST("/api.php/Home/app_index")
    Call<ResponseBody> getAppIndex(
            @Field("token") String token,           //用户token
            @Field("uid")   String uid,             //用户uid
            @Field("from")  String from              //android
    );

    //用户登陆，更新用户的推送
    @FormUrlEncoded
    @POST("/api.php/User/update_push_info")
    Call<ResponseBody> updatePushInfo(
            @Field("from")      String  from,       //来源
            @Field("token")     String  token,      //用户token
            @Field("uid")       String  uid,        //用户uid
            @Field("channel_id")String  channel_id  //推送channel_id
    );


    //游客登录
    @POST("/api.php/User/guest_login")
    Call<ResponseBody> guestLogin( );



    //获取热搜
    @POST("/api.php/Goods/hot_word")
    Call<ResponseBody> getHotWord( );

    //搜索商品
    @FormUrlEncoded
    @POST("/api.php/Goods/good_search")
    Call<ResponseBody> getGoodSearch(
            @Field("uid")       String  uid,            //用户uid
            @Field("page")      String  page,           //页数
            @Field("word")      String  word,           //关键词
            @Field("order")     String  order           //排序方式
    );

    //获取会员等级
    @POST("/api.php/Goods/get_level")
    Call<ResponseBody> getLevel( );

    //获取全部分类
    @POST("/api.php/Goods/get_all_classify")
    Call<ResponseBody> getAllClassify( );

    //获取顶部分类
    @POST("/api.php/Goods/get_top_classify")
    Call<ResponseBody> getTopClassify( );

    //获取静态资源
    @POST("/api.php/Home/fix_icon")
    Call<ResponseBody> getStaticData( );

    //获取子分类列表
    @FormUrlEncoded
    @POST("/api.php/Goods/get_child_classify")
    Call<ResponseBody> getChildClassify(
            @Field("id")     String id                 //子分类id
    );

    //获取分类页商品
    @FormUrlEncoded
    @POST("/api.php/Goods/get_by_classify")
    Call<ResponseBody> getGoodByClassify(
            @Field("pid")      String  id,            //分类id
            @Field("page")     String  page,          //页数
            @Field("uid")      String  uid,           //用户的id
            @Field("order")    String  order          //排序方式
    );

    /**
     * Fetches the home page plate sections from Home/plate. Like the three banner requests that
     * follow, its form body holds only the from field, with no uid or token, so the fields it
     * sends are the same for every user. Passing null for from makes Retrofit drop the field and
     * send a form body with no pairs. What the server does when from is absent or unexpected is up
     * to the server and is not captured here.
     */
    @FormUrlEncoded
    @POST("/api.php/Home/plate")
    Call<ResponseBody> getPlates(
            @Field("from")      String  from
    );

    /**
     * Fetches banners from Home/get_banner, with from as the only input. A caller that wants
     * banners for a different client source changes just this argument. The reply is returned
     * unparsed, and its layout is defined by the server rather than by any type in this interface.
     */
    @FormUrlEncoded
    @POST("/api.php/Home/get_banner")
    Call<ResponseBody> getHeaderBanner(
            @Field("from")      String  from
    );

    /**
     * Has the same shape as getHeaderBanner but targets Home/single_banner. The returned
     * ResponseBody gives no sign of which request produced it. The caller must therefore parse
     * each body against the endpoint it actually called, and must not route both replies through
     * one parser unless the server's formats match.
     */
    @FormUrlEncoded
    @POST("/api.php/Home/single_banner")
    Call<ResponseBody> getSingleBanner(
            @Field("from")      String  from
    );



    /**
     * Requests Home/fix_banner with only the from field. It is a different endpoint from
     * getStaticData, which posts to Home/fix_icon with no fields at all and so sends an empty POST
     * body rather than a form. Despite the shared fix_ prefix, the two replies are unrelated as
     * far as this interface shows.
     */
    @FormUrlEncoded
    @POST("/api.php/Home/fix_banner")
    Call<ResponseBody> getFixBanner(
            @Field("from")      String  from
    );

    /**
     * Paged recommendations. Retrofit sends page exactly as the string given, so a caller tracking
     * an int page must convert it first; for example, page 2 goes out as page=2. Nothing here
     * checks that page is positive, in range or numeric, so the server alone decides how to treat
     * 0 or a page past the end. uid is the only user identifier sent, with no token.
     */
    @FormUrlEncoded
    @POST("/api.php/Goods/recommend")
    Call<ResponseBody> getRecommend(
            @Field("uid")      String  uid,
            @Field("page")      String  page
    );

    //获取购物车推荐商品
    @FormUrlEncoded
    @POST("/api.php/Goods/cart_recommend")
    Call<ResponseBody> getCartRecommend(
            @Field("uid")      String  uid
    );

    //获取商品信息
    @FormUrlEncoded
    @POST("/api.php/Goods/goods_info")
    Call<ResponseBody> getGoodsInfo(
            @Field("id") String id,              //商品id
            @Field("token") String token,        //用户token
            @Field("uid") String uid             //用户id
    );

    //获取商品评论
    @FormUrlEncoded
    @POST("/api.php/Evaluate/get_by_good")
    Call<ResponseBody> getEvaluate(
            @Field("object_id") String objectId,              //商品id
            @Field("page") String page        //页数
    );


    //获取商品评论
    @FormUrlEncoded
    @POST("/api.php/Evaluate/get_by_good")
    Call<ResponseBody> getEvaluateById(
            @Field("object_id") String objectId,              //商品id
            @Field("page") String page        //页数
    );

    //获取购物车信息
    @FormUrlEncoded
    @POST("/api.php/Cart/cart_info")
    Call<ResponseBody> getCartInfo(
            @Field("token") String token,              //用户token
            @Field("uid") String uid        //用户uid
    );

    //修改购物车中商品的数量
    @FormUrlEncoded
    @POST("/api.php/Cart/edit_cart")
    Call<ResponseBody> editCartCounts(
            @Field("id") String id,              //商品id
            @Field("count") String count,        //数量
            @Field("token") String token,        //token
            @Field("uid") String uid        //uid
    );

    //添加购物车
    @FormUrlEncoded
    @POST("/api.php/Cart/add_cart")
    Call<ResponseBody> getAddCart(
            @Field("id") String id,              //商品id
            @Field("count") String count,        //数量
            @Field("token") String token,        //token
            @Field("uid") String uid        //uid
    );

    //获取特色服务
    @POST("/api.php/Goods/characteristic")
    Call<ResponseBody> getCharacteristic( );

    //获取分享信息
    @POST("/api.php/Share/info")
    Call<ResponseBody> getShareInfo( );

    //开始创建统一的支付流程
    @FormUrlEncoded
    @POST("/api.php/Pay/pay_api_call")
    Call<ResponseBody> payApiCall(
            @Field("order_id") String orderId,              //订单ID
            @Field("source") String source,                  //android
            @Field("open_id") String openId,
            @Field("token") String userToken,                  //用户Token
            @Field("uid") String uid ,
            @Field("type") String type
    );

    //获取收藏列表
    @FormUrlEncoded
    @POST("/api.php/Collection/lists")
    Call<ResponseBody> getCollectionList(
            @Field("token") String userToken,                  //用户Token
            @Field("uid") String uid                  //用户uid
    );

    //添加收藏列表
    @FormUrlEncoded
    @POST("/api.php/Collection/add")
    Call<ResponseBody> addCollection(
            @Field("id") String id,              //商品ID
            @Field("token") String userToken,                  //用户Token
            @Field("uid") String uid             //用户uid
    );

    //删除收藏列表
    @FormUrlEncoded
    @POST("/api.php/Collection/delete")
    Call<ResponseBody> deleteCollection(
            @Field("id") String id,              //商品ID
            @Field("token") String userToken,                  //用户Token
            @Field("uid") String uid             //用户uid
    );

    //获取地址列表
    @FormUrlEncoded
    @POST("/api.php/Address/lists")
    Call<ResponseBody> getAddressList(
            @Field("uid") String userId,              //用户uid
            @Field("token") String token                  //用户Token
    );

    /**
     * Creates a shipping address from nine string fields. Because every parameter is a String, the
     * compiler cannot catch swapped arguments. The order also differs from the other address
     * methods: modifyAddress puts is_default before id at the end, and changeAddress puts id
     * third. When copying one call to write another, re-check each position. The accepted values
     * for is_default are set by the server, not here. A null argument drops that field from the
     * body, so the server sees it as missing rather than blank.
     */
    @FormUrlEncoded
    @POST("/api.php/Address/add")
    Call<ResponseBody> addAddress(
            @Field("uid") String userId,              //用户uid
            @Field("token") String token,                  //用户Token
            @Field("province") String province,              //省
            @Field("city") String city,                  //市
            @Field("area") String area,                  //区
            @Field("street") String street,              //街道
            @Field("telphone") String telphone,                  //手机号
            @Field("user") String user,                  //收货人
            @Field("is_default") String isDefault                  //是否默认地址
    );

    /**
     * Posts to the same Address/modify path as modifyAddress below, with the same fields except
     * is_default, which this variant never sends. The choice between the two decides whether the
     * default flag is part of the update: modifyAddress includes the key unless its argument is
     * null, and changeAddress leaves it out. What the server then does with the stored flag is its
     * own rule. Both send the address id, which identifies the record being edited.
     */
    @FormUrlEncoded
    @POST("/api.php/Address/modify")
    Call<ResponseBody> changeAddress(
            @Field("uid") String userId,              //用户uid
            @Field("token") String token,                  //用户Token
            @Field("id") String id,              //地址ID
            @Field("province") String province,              //省
            @Field("city") String city,                  //市
            @Field("area") String area,                  //区
            @Field("street") String street,              //街道
            @Field("telphone") String telphone,                  //手机号
            @Field("user") String user                  //收货人
    );

    //修改地址
    @FormUrlEncoded
    @POST("/api.php/Address/modify")
    Call<ResponseBody> modifyAddress(
            @Field("uid") String userId,              //用户uid
            @Field("token") String token,                  //用户Token
            @Field("province") String province,              //省
            @Field("city") String city,                  //市
            @Field("area") String area,                  //区
            @Field("street") String street,              //街道
            @Field("telphone") String telphone,                  //手机号
            @Field("user") String user,                  //收货人
            @Field("is_default") String isDefault,                  //是否默认地址
            @Field("id") String id              //地址ID
    );

    //删除地址
    @FormUrlEncoded
    @POST("/api.php/Address/del")
    Call<ResponseBody> deleteAddress(
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,                  //用户uid
            @Field("id") String id                  //地址ID
    );

    //设置默认地址
    @FormUrlEncoded
    @POST("/api.php/Address/set_default")
    Call<ResponseBody> setDefaultAddress(
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,                  //用户uid
            @Field("id") String id                  //地址ID
    );

    //获取优惠券列表
    @FormUrlEncoded
    @POST("/api.php/Coupon/lists")
    Call<ResponseBody> getDiscountList(
            @Field("uid") String uid,              //用户uid
            @Field("token") String token,                  //用户Token
            @Field("type") String type                  //类型
    );

    //兑换优惠券
    @FormUrlEncoded
    @POST("/api.php/Coupon/exchange")
    Call<ResponseBody> exchangeDiscount(
            @Field("uid") String uid,              //用户uid
            @Field("token") String token,                  //用户Token
            @Field("coupon_code") String couponCode                  //兑换码
    );

    //确认订单
    @FormUrlEncoded
    @POST("/api.php/Order/prepare_order")
    Call<ResponseBody> prepareOrder(

            @Field("from") String from,              //来源
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,              //用户uid
            @Field("id") String id,                  //商品ID
            @Field("count") String count                  //数量
    );

    //购物车结算确认订单
    @FormUrlEncoded
    @POST("/api.php/Order/prepare_order_by_cart")
    Call<ResponseBody> prepareOrderByCart(
            @Field("from") String from,              //来源
            @Field("token") String token,                 //用户Token
            @Field("uid") String uid,                  //用户uid
            @Field("data[]") String... id
    );

    //添加订单备注信息
    @FormUrlEncoded
    @POST("/api.php/Order/update_remark")
    Call<ResponseBody> updateRemark(
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("id") String id,                  //订单ID
            @Field("remark") String remark                 //备注
    );

    //添加订单支付方式
    @FormUrlEncoded
    @POST("/api.php/Order/update_pay_method")
    Call<ResponseBody> updatePayMethod(
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("id") String id,                  //订单ID
            @Field("type") String type                 //支付方式
    );

    //设置订单优惠券
    @FormUrlEncoded
    @POST("/api.php/Order/set_coupon")
    Call<ResponseBody> setCoupon(
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("id") String id,                  //订单ID
            @Field("coupon_id") String couponId                 //优惠券ID
    );

    //添加订单地址信息
    @FormUrlEncoded
    @POST("/api.php/Order/update_ship_address")
    Call<ResponseBody> updateShipAddress(
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("id") String id,                  //订单ID
            @Field("ship_address_id") String shipAddressId                 //地址ID
    );

    @POST("/api.php/Pay/pay_list")
    Call<ResponseBody> payList( );


    //删除优惠券
    @FormUrlEncoded
    @POST("/api.php/Order/delete_coupon")
    Call<ResponseBody> deleteCoupon(
            @Field("token") String token,                 //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("id") String id
    );
    //获取可以使用的优惠券
    @FormUrlEncoded
    @POST("/api.php/Coupon/get_av_coupons")
    Call<ResponseBody> getAvCoupons(
            @Field("uid") String uid,              //用户uid
            @Field("token") String token,             //用户Token
            @Field("price") String price                 //价格
    );


    //创建订单
    @FormUrlEncoded
    @POST("/api.php/Order/create_order")
    Call<ResponseBody> createOrder(
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,             //用户uid
            @Field("id") String id
    );


    //查询支付状态
    @FormUrlEncoded
    @POST("/api.php/Pay/state")
    Call<ResponseBody> payState(
            @Field("order_id") String order_id,              //订单ID
            @Field("token") String token,             //用户Token
            @Field("uid") String uid                 //用户uid
    );

    //支付宝支付
    @FormUrlEncoded
    @POST("/api.php/Pay/alipay_for_app")
    Call<ResponseBody> alipayForApp(
            @Field("order_id") String order_id,              //订单ID
            @Field("uid") String uid,             //用户uid
            @Field("token") String token,                 //用户Token
            @Field("type") String type
    );

    //获取"我的"页面数据
    @POST("/api.php/My/front")
    Call<ResponseBody> getMeFronts( );

    /**
     * Paged order list, filtered by type. Retrofit sends page and type unchanged, so which type
     * values exist and whether paging starts at 0 or 1 are server rules not captured here. Unlike
     * cancelOrder, this method takes uid before token. All parameters are positional strings, so
     * swapping them still compiles but sends each value under the wrong key.
     */
    @FormUrlEncoded
    @POST("/api.php/Order/lists")
    Call<ResponseBody> getOrderList(
            @Field("uid") String uid,              //用户uid
            @Field("token") String token,             //用户Token
            @Field("page") String page,                 //页数
            @Field("type") String type                 //订单类型
    );

    //取消订单
    @FormUrlEncoded
    @POST("/api.php/Order/cancel_order")
    Call<ResponseBody> cancelOrder(
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,             //用户uid
            @Field("id") String id                 //订单ID
    );

    //获取订单详情
    @FormUrlEncoded
    @POST("/api.php/Order/info")
    Call<ResponseBody> getOrderInfo(
            @Field("uid") String uid,              //用户uid
            @Field("token") String token,             //用户Token
            @Field("id") String id                 //订单ID
    );

    //订单收货
    @FormUrlEncoded
    @POST("/api.php/Order/is_get")
    Call<ResponseBody> isGet(
            @Field("uid") String uid,              //用户uid
            @Field("token") String token,             //用户Token
            @Field("id") String id                 //订单ID
    );

    //获取各类型订单数量
    @FormUrlEncoded
    @POST("/api.php/Order/order_type_count")
    Call<ResponseBody> orderTypeCount(
            @Field("token") String token,             //用户Token
            @Field("uid") String uid                 //用户uid

    );


    //获取未读消息数量
    @FormUrlEncoded
    @POST("/api.php/Message/not_read_count")
    Call<ResponseBody> getNotReadCount(
            @Field("token") String token,             //用户Token
            @Field("uid") String uid                 //用户uid

    );

    //获取消息列表
    @FormUrlEncoded
    @POST("/api.php/Message/lists")
    Call<ResponseBody> getMessageLists(
            @Field("token") String token,             //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("from") String from                 //来源
    );

    //删除消息
    @FormUrlEncoded
    @POST("/api.php/Message/delete")
    Call<ResponseBody> deleteMessage(
            @Field("token") String token,             //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("id") String id                 //消息ID
    );

    //批量删除消息
    @FormUrlEncoded
    @POST("/api.php/Message/deletes")
    Call<ResponseBody> deleteMessages(
            @Field("token") String token,             //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("from") String from,                 //来源
            @Field("ids[]") String[] id                 //消息ID
    );

    //设置消息已读
    @FormUrlEncoded
    @POST("/api.php/Message/set_read")
    Call<ResponseBody> setMessageRead(
            @Field("token") String token,             //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("id") String id                 //消息ID
    );

    //批量设置消息已读
    @FormUrlEncoded
    @POST("/api.php/Message/set_reads")
    Call<ResponseBody> setMessagesRead(
            @Field("token") String token,             //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("ids[]") String[] id                 //消息ID
    );

    //获取未读消息
    @FormUrlEncoded
    @POST("/api.php/Message/not_read")
    Call<ResponseBody> getNotRead(
            @Field("token") String token,             //用户Token
            @Field("uid") String uid                 //用户uid
    );

    //获取物流信息
    @FormUrlEncoded
    @POST("/api.php/Order/express")
    Call<ResponseBody> getExpress(
            @Field("uid") String uid,             //用户uid
            @Field("token") String token,                 //用户Token
            @Field("id") String id                 //订单ID
    );

    //获取快递信息
    @POST("/api.php/Func/express")
    Call<ResponseBody> express(
    );

    //获取退货物流信息
    @FormUrlEncoded
    @POST("/api.php/Order/refund_express_info")
    Call<ResponseBody> refundExpressInfo(
            @Field("token") String token                 //用户Token
    );

    //申请退款
    @FormUrlEncoded
    @POST("/api.php/Order/refund")
    Call<ResponseBody> refund(
            @Field("uid") String uid,              //用户uid
            @Field("token") String token,             //用户Token
            @Field("id") String id,                 //订单ID
            @Field("remark") String remark        //备注

    );

    //更新退款信息
    @FormUrlEncoded
    @POST("/api.php/Order/update_refund_info")
    Call<ResponseBody> updateRefundInfo(
            @Field("uid") String uid,              //用户uid
            @Field("token") String token,             //用户Token
            @Field("id") String id,                 //订单ID
            @Field("remark") String remark,        //备注
            @Field("express_id") String expressId,        //快递公司ID
            @Field("express_code") String expressCode        //快递单号
    );

    //申请退货
    @FormUrlEncoded
    @POST("/api.php/Order/refund_good")
    Call<ResponseBody> refundGood(
            @Field("uid") String uid,              //用户uid
            @Field("token") String token,             //用户Token
            @Field("id") String id,                 //订单ID
            @Field("remark") String remark        //备注

    );


    //设置评论
    @Multipart
    @POST("/api.php/Evaluate/create_to_order")
    Call<ResponseBody> setEvaluate(
            @Part List<MultipartBody.Part> parts
    );

    //获取地区数据
    @POST("/api.php/Address/get_map")
    Call<ResponseBody> getMapData(
            
    );

    //拼团确认订单
    @FormUrlEncoded
    @POST("/api.php/GroupBuy/perpare_order")
    Call<ResponseBody> groupBuyPrepareOrder(
        @Field("token") String token,              //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("from") String from,              //来源
            @Field("id") String id
    );


    //获取拼团信息
    @FormUrlEncoded
    @POST("/api.php/GroupBuy/info")
    Call<ResponseBody> groupBuyInfo(
            @Field("token") String token,              //用户Token
            @Field("id") String id
    );

    //创建团购订单
    @FormUrlEncoded
    @POST("/api.php/GroupBuy/create_order")
    Call<ResponseBody> createGroupBuyOrder(
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("id") String id
    );

    //更新团购订单备注
    @FormUrlEncoded
    @POST("/api.php/GroupBuy/update_remark")
    Call<ResponseBody> updateGroupBuyRemark(
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("remark") String remark,
            @Field("id") String id
    );

    //更新团购地址
    @FormUrlEncoded
    @POST("/api.php/GroupBuy/update_ship_address")
    Call<ResponseBody> updateGroupBuyShipAddress(
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("ship_address_id") String shipAddressId,
            @Field("id") String id
    );

    //更新团购支付方式
    @FormUrlEncoded
    @POST("/api.php/GroupBuy/update_pay_method")
    Call<ResponseBody> updateGroupBuyPayMethod(
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("type") String type,
            @Field("id") String id
    );

    //获取团购订单信息
    @FormUrlEncoded
    @POST("/api.php/GroupBuy/order_info")
    Call<ResponseBody> orderInfoGroupBuy(
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("id") String id
    );

    //获取确认订单信息
    @FormUrlEncoded
    @POST("/api.php/Order/perpare_info")
    Call<ResponseBody> prepareInfo(
            @Field("token") String token,              //用户Token
            @Field("uid") String uid,                 //用户uid
            @Field("id") String id
    );

}

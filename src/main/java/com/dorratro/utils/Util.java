/*
 * Collects the web addresses of the shop backend as string constants, one per operation, covering
 * orders, cart, checkout, address book, login, user profile, coupons, points mall, topics, search
 * and returns. Nearly every value is a full HTTPS URL on the host held in SERVER_ADDRESS. The only
 * exception is WEIXINPAY, which sits on a separate payment host and already carries a query
 * parameter, so callers must append further parameters with '&' rather than '?'. The class has no
 * methods and no state beyond these constants. Other code reads them directly when it builds a
 * request.
 */
package com.dorratro.utils;

/**
 * Every field is a static final String set from a literal, so it is a compile-time constant that
 * Java copies into each calling class. After changing a value, recompile the callers as well, or
 * they keep the old address. The host is typed out in every URL rather than built from
 * SERVER_ADDRESS, so moving to another server means editing each constant one by one. Several
 * names point at the same address: ORDERDTAIL, DINGDAN and GOODS_COMMENT_DETAIL all share one URL,
 * and INDEXLIKE and ADDLIKE share another. Editing just one of them splits the callers. LOGIN is
 * the only URL that ends in a slash, which matters if code appends a path to it.
 */
public final  class Util {
	
	/**
	 * 生成订单
	 */
	public static final String MAKEORDER = "https://api.mall.example/flow/flowcheckout_v15/create_order";
	/**
	 * 确认订单
	 */
	public static final String CONFIRMENED = "https://api.mall.example/flow/flowcheckout_v15/cart_count";
	/**
	 * 确认订单收货地址
	 */
	public static final String CONFIRMENED_ADDRESS = "https://api.mall.example/order/address/get_address";
	
	/**
	 * 再次购买
	 */
	public static final String ZAICIORDER = "https://api.mall.example/flow/flow/buy_again";
	/**
	 * 购物车
	 */
	public static final String FLOW = "https://api.mall.example/flow/flow_v15/index";
	
	/**
	 * 立即购买
	 */
	public static final String RRTGHT = "https://api.mall.example/flow/flow_v15/right_buy";
	/**
	 * 订单列表
	 */
	public static final String ORDER = "https://api.mall.example/order/order/index";
	/**
	 * 取消订单
	 */
	public static final String CANCELORDER = "https://api.mall.example/order/order/cancelOrder";
	/**
	 * 删除订单
	 */
	public static final String DELETERORDER = "https://api.mall.example/order/order/deleteOrder";
	
	/**
	 * 订单详情
	 */
	public static final String ORDERDTAIL = "https://api.mall.example/order/order/detail";
	/**
	 * 订单详情
	 */
	public static final String DINGDAN = "https://api.mall.example/order/order/detail";
	/**
	 * 确认收货
	 */
	public static final String QURENRORDER = "https://api.mall.example/order/order/confirmOrder";
	/**
	 * 物流追踪
	 */
	public static final String TRACE = "https://api.mall.example/order/order/trace";
	/**
	 * 首页
	 */
	public static final String INDEX = "https://api.mall.example/home/home_v15/index";
	/**
	 * 新品推荐换一页
	 */
	public static final String XPTJ = "https://api.mall.example/home/home_v12/loadeveryday";
	/**
	 * 获取邀请码
	 */
	public static final String INVITE = "https://api.mall.example/user/invite/index";

	/**
	 * 获取商品信息
	 */
	public static final String GOODS = "https://api.mall.example/goods/goods_info";
	/**
	 * 首页二期换页
	 */
	public static final String INDEXLOADMORE = "https://api.mall.example/home/home_v14/loadeveryday";
	/**
	 * 首页收藏
	 */
	public static final String INDEXLIKE = "https://api.mall.example/goods/shop/add_like";
	/**
	 * 登陆
	 */
	public static final String LOGIN = "https://api.mall.example/user/login/";
	/**
	  * 提交意见 
	 */
	public static final String FEEDBACK = "https://api.mall.example/user/user/feedback";
	/**
	 * 微信支付
	 */
	public static final String WEIXINPAY = "http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php?plat=android";
	/**
	 * 忘记密码
	 */
	
	public static final String FORGIT = "https://api.mall.example/user/user/get_password";
	
	/**
	 *  分类
	 */
	public static final String CLASSIFY = "https://api.mall.example/goods/goods_category/index";
	/**
	 *  会员中心
	 */
	public static final String ME = "https://api.mall.example/user/homepage/index";
	/**
	 * 微信登录
	 */
	public static final String WEIXING = "https://api.mall.example/unitelogin/weixin";
	/**
	 *  每日特惠
	 */
	public static final String MRTH = "https://api.mall.example/home/home_v14/loadPromote";
	
	/**
	 *  我的收藏
	 */
	public static final String LIKE = "https://api.mall.example/user/homepage/myfavorites";
	/**
	 *  修改头像
	 */
	public static final String UPDATE = "https://api.mall.example/user/user/update_avatar";
	/**
	 *  修改昵称
	 */
	public static final String MODIFY_NAME = "https://api.mall.example/user/user/nickname";
	/**
	 * 修改密码
	 */
	public static final  String MODIFY_PWD = "https://api.mall.example/user/user/edit_password";
	/**
	 *  微博登录 
	 */
	public static final String WEIBO = "https://api.mall.example/unitelogin/weibo";
	/**
	 *  qq登录
	 */
	public static final String QQ = "https://api.mall.example/unitelogin/qqlogin";
	
	/**
	 * 注册
	 */
	public static final String REGISTER = "https://api.mall.example/user/reg";
	
	/**
	 *  订单评价
	 */
	public static final String COMMENT = "https://api.mall.example/user/push/comment";
	/**
	 *  赞
	 */
	public static final String PRAISE = "https://api.mall.example/user/push/praise";
	/**
	 * 查询省份
	 */
	public static final String PROVINCE = "https://api.mall.example/order/address/get_all_province";
	/**
	 * 查询城市
	 */
	public static final String CITY = "https://api.mall.example/order/address/get_all_city";
	/**
	 * 查询地区
	 */
	public static final String DISTRICT = "https://api.mall.example/order/address/get_all_district";
	/**
	 *  新建收货地址
	 */
	public static final String ADDADDRESS = "https://api.mall.example/order/address/add_address";
	/**
	 *  获取收货地址列表
	 */
	public static final String ALLADDRESS = "https://api.mall.example/order/address/get_all_address";
	/**
	 *  编辑收货地址
	 */
	public static final String UPDATEADDRESS = "https://api.mall.example/order/address/update_address";
	/**
	 * 删除收货地址
	 */
	public static final String DELADDRESS = "https://api.mall.example/order/address/del_address";
	/**
	 * 订单支付
	 */
	public static final String PAY = "https://api.mall.example/payment/payment/index";
	
	/**
	 * 专题
	 */
	public static final String SPEICAL = "https://api.mall.example/zhuanti/zhuanti/zhuantiNew";
	/**
	 *  搜索
	 */
	public static final String SEARCH = "https://api.mall.example/search/search/init_search";
	/**
	 *  搜索结果
	 */
	public static final String SEARCH_INFO = "https://api.mall.example/search/search/index";
	/**
	 * 优惠券与优惠券商品列表
	 */
	public static final String YOUHUIQUANGOODS = "https://api.mall.example/activity/activity/get_bonus_goods";
	
	/**
	 * 领取优惠券
	 */
	public static final String ADDDISCOUNTCENTER = "https://api.mall.example/activity/activity/receive_bonus";
	/**
	 * 收藏
	 */
	public static final String ADDLIKE = "https://api.mall.example/goods/shop/add_like";
	/**
	 * 优惠券中心
	 */
	public static final String DISCOUNTCENTER = "https://api.mall.example/activity/activity/bonus_center";
	
	/**
	 * 优惠券类表
	 */
	public static final String YOUHUIQUAN = "https://api.mall.example/activity/activity/bonus_list";
	/**
	 * 获取可用的优惠券
	 */
	public static final String VALIDYOUHUIQUAN = "https://api.mall.example/activity/activity/get_available_bonus";
	
	/**
	 *  添加优惠券
	 */
	
	public static final String ADDYOUHUIQUAN = "https://api.mall.example/activity/activity/add_bonus";
	/**
	 * 推送消息
	 */
	public static final String PUSHLIST = "https://api.mall.example/user/push/pushList";
	/**
	 * 推送消息订单
	 */
	public static final String MRTH_TX = "https://api.mall.example/user/push/promote";
	/**
	 * 万乐个趣
	 */
	public static final String WLGQ = "https://api.mall.example/zhuanti/zhuanti/wolegequ";
	
	/**
	 * 获取验证码(绑定手机)
	 */
	public static final String GET_PHONE = "https://api.mall.example/user/homepage/sendCode";
	
	/**
	 *  绑定手机
	 */
	public static final String BIND_PHONE = "https://api.mall.example/user/homepage/changeMobile";
	/**
	 * 修改背景
	 */
	public static final String UPDATE_BG = "https://api.mall.example/user/user/set_bg_pic";
	/**
	 *  专题列表
	 */
	public static final String ZHUANTI = "https://api.mall.example/zhuanti/zhuanti/zhuanti_list";
	
	/**
	 *  每周精选 
	 */
	public static final String EVERYWEEK = "https://api.mall.example/zhuanti/zhuanti/everyweekSelect";
	
	/**
	 * 榜单Top50 
	 */
	public static final String TOP_FIFTY = "https://api.mall.example/zhuanti/zhuanti/top_fifty";
	/**
	 *  今日九块九
	 */
	public static final String TODAYNINE = "https://api.mall.example/zhuanti/zhuanti/todayNine";
	/**
	 * 专题列表
	 */
	public static final String ZHANTI = "https://api.mall.example/zhuanti/zhuanti/zhuanti_list_an";
	
	/**
	 * 积分商城
	 */
	public static final String JF_GOODS = "https://api.mall.example/integral/integral/goods";
	/**
	 * 积分规则
	 */
	public static final String JF_RULES = "https://api.mall.example/integral/integral/rules_v15";
	/**
	 * 如何赚取积分
	 */
	public static final String JF_HUODE = "https://api.mall.example/integral/integral/howto";
	/**
	 * 获得优惠券
	 */
	public static final String JF_BONUS = "https://api.mall.example/integral/integral/bonus";
	/**
	 * 积分兑换商品
	 */
	public static final String JF_DETAIL = "https://api.mall.example/integral/integral/detail";
	/**
	 * 积分换购
	 */
	public static final String JF_HUABGOU = "https://api.mall.example/integral/integral/huangou";
	
	/**
	 * 专题列表
	 */
	public static final String ZHUANTILIST = "https://api.mall.example/zhuanti/zhuanti/zhuanti_list_v14";
	/**
	 * 商品评论列表
	 */
	public static final String GOODS_COMMENT = "https://api.mall.example/goods/goods_info/get_link_goods_comment";
	/**
	 * 评论订单详情
	 */
	public static final String GOODS_COMMENT_DETAIL = "https://api.mall.example/order/order/detail";
	/**
	 * 提交心得
	 */
	public static final String GOODS_COMMENT_TIJIAO = "https://api.mall.example/order/order/commentNew";
	/**
	 * 申请退货
	 */
	public static final String CREATE_RETURN = "https://api.mall.example/order/order/createReturn";
	/**
	 * 退货成功取消接口
	 */
	public static final String CANCEL_RETURN = "https://api.mall.example/order/order/cancelReturn";
	/**
	 * 退货列表
	 */
	public static final String RETURN = "https://api.mall.example/order/order/getReturnList";
	/**
	 *  预支付成功后跳转
	 */
	public static final String PAYSUCCEE = "https://api.mall.example/mobileapp/successPay.html";
	/**
	 * 下单成功页面
	 */
	public static final String PAYCENTER = "https://api.mall.example/mobileapp/successOrder.html";
	/**
	 * 邀请有礼
	 */
	public static final String 	INVITE_ADD = "https://api.mall.example/user/invite/add";
	/**
	 * 邀请说明
	 */
	public static final String INVITE_RULE = "https://api.mall.example/user/invite/rule";
	/**
	 * 去支付
	 */
	public static final String GOPAY = "https://api.mall.example/flow/flowcheckout/goPay";
	
	/**
	 * 积分兑换
	 */
	public static final String INTEGRAL_CHANGE = "https://api.mall.example/integral/integral/integral_change";
	/**
	 * 对接我们自己后台   域名
	 */
	public static final String SERVER_ADDRESS = "https://api.mall.example";
	/**
	 * 获取退货信息
	 */
	public static final String GET_RETURNINFO = "https://api.mall.example/order/order/getReturnInfo";
}

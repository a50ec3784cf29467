package com.talletia.weidian;

public final class R {

	public static final class id {
		public static final int tv_des = 0x7f0d0286;

		public static final int tv_des1 = 0x7f0d00e8;

		public static final int tv_des2 = 0x7f0d00ea;

		public static final int tv_desc = 0x7f0d01eb;

		public static final int tv_description = 0x7f0d029b;

		public static final int tv_detail = 0x7f0d0327;

		public static final int tv_diamond = 0x7f0d00e6;

		public static final int tv_diamond_detail = 0x7f0d00ec;

		public static final int tv_disable_money_detail = 0x7f0d00f4;

		public static final int tv_disable_money_intro = 0x7f0d00f3;

		public static final int tv_divider = 0x7f0d041f;

		public static final int tv_drawback = 0x7f0d05e3;

		public static final int tv_editlabel = 0x7f0d00fe;

		public static final int tv_empty = 0x7f0d00ba;

		public static final int tv_end = 0x7f0d0120;

		public static final int tv_finance = 0x7f0d03d3;

		public static final int tv_finance_num = 0x7f0d03d4;

		public static final int tv_finish = 0x7f0d061c;

		public static final int tv_forget = 0x7f0d016a;

		public static final int tv_fragment_password = 0x7f0d06ea;

		public static final int tv_fund_income = 0x7f0d0478;

		public static final int tv_fund_name = 0x7f0d0477;

		public static final int tv_gem = 0x7f0d03cf;

		public static final int tv_gem_amount = 0x7f0d019f;

		public static final int tv_gem_num = 0x7f0d03d0;

		public static final int tv_get = 0x7f0d03e9;

		public static final int tv_gift = 0x7f0d06b5;

		public static final int tv_gift_info1 = 0x7f0d0405;

		public static final int tv_gift_info2 = 0x7f0d040a;

		public static final int tv_gift_info3 = 0x7f0d040f;

		public static final int tv_gift_info4 = 0x7f0d0414;

		public static final int tv_gift_info5 = 0x7f0d0419;

		public static final int tv_gift_price1 = 0x7f0d0406;

		public static final int tv_gift_price2 = 0x7f0d040b;

		public static final int tv_gift_price3 = 0x7f0d0410;

		public static final int tv_gift_price4 = 0x7f0d0415;

		public static final int tv_gift_price5 = 0x7f0d041a;

		public static final int tv_gift_tip = 0x7f0d01b6;

		public static final int tv_good = 0x7f0d041e;

		public static final int tv_good_amount = 0x7f0d03b5;

		public static final int tv_good_color = 0x7f0d03b2;

		public static final int tv_good_gift = 0x7f0d03b6;

		public static final int tv_good_gift_text = 0x7f0d03ba;

		public static final int tv_good_info = 0x7f0d03af;

		public static final int tv_good_line = 0x7f0d03a6;

		public static final int tv_good_package = 0x7f0d03b3;

		public static final int tv_good_prices = 0x7f0d03b4;

		public static final int tv_good_related_left = 0x7f0d06bf;

		public static final int tv_good_related_right = 0x7f0d06c2;

		public static final int tv_good_sale_num = 0x7f0d03be;

		public static final int tv_good_sale_price = 0x7f0d03bd;

		public static final int tv_good_sale_text = 0x7f0d03bc;

		public static final int tv_good_shop = 0x7f0d03aa;

		public static final int tv_good_size = 0x7f0d03b1;

		public static final int tv_goods_comment_null = 0x7f0d0436;

		public static final int tv_goods_desc = 0x7f0d018b;

		public static final int tv_goods_info = 0x7f0d0434;

		public static final int tv_goods_info_web = 0x7f0d01d2;

		public static final int tv_goods_name = 0x7f0d017d;

		public static final int tv_goods_price = 0x7f0d018c;

		public static final int tv_goods_sales = 0x7f0d04c4;

		public static final int tv_goodsname = 0x7f0d0289;

		public static final int tv_goodsprice = 0x7f0d028a;

		public static final int tv_group_buy = 0x7f0d06d1;

		public static final int tv_group_name = 0x7f0d0539;

		public static final int tv_groupbuy_condition = 0x7f0d02b7;

		public static final int tv_groupbuy_price_and_rebate = 0x7f0d02b8;

		public static final int tv_groupbuy_time = 0x7f0d02b9;

		public static final int tv_header_groupbuy_oldprice = 0x7f0d06a1;

		public static final int tv_header_groupprice = 0x7f0d06a3;

		public static final int tv_header_groupprice_desc = 0x7f0d06a2;

		public static final int tv_header_oldprice = 0x7f0d06a6;

		public static final int tv_header_praisnum = 0x7f0d069f;

		public static final int tv_header_price = 0x7f0d06a5;

		public static final int tv_header_rebate = 0x7f0d06a7;

		public static final int tv_header_sold = 0x7f0d06a9;

		public static final int tv_header_stock = 0x7f0d06a8;

		public static final int tv_header_title = 0x7f0d069c;

		public static final int tv_help = 0x7f0d00eb;

		public static final int tv_identy_carddes = 0x7f0d04a8;

		public static final int tv_identy_name_des = 0x7f0d04a6;

		public static final int tv_integral_buy = 0x7f0d00df;

		public static final int tv_invest_item_title = 0x7f0d0479;

		public static final int tv_invest_time = 0x7f0d047c;

		public static final int tv_invest_total = 0x7f0d047a;

		public static final int tv_isIdentity = 0x7f0d056d;

		public static final int tv_joiners = 0x7f0d0497;

		public static final int tv_keyword = 0x7f0d0507;

		public static final int tv_labelname = 0x7f0d03fe;

		public static final int tv_leave_count = 0x7f0d0565;

		public static final int tv_leave_desc = 0x7f0d0564;

		public static final int tv_left = 0x7f0d067a;

		public static final int tv_left_goods_delete = 0x7f0d0484;

		public static final int tv_left_goods_name = 0x7f0d04bc;

		public static final int tv_left_goodsname = 0x7f0d043b;

		public static final int tv_left_myshop_changeprice = 0x7f0d0482;

		public static final int tv_left_price = 0x7f0d0439;

		public static final int tv_left_rebate = 0x7f0d047f;

		public static final int tv_left_salenum = 0x7f0d043a;

		public static final int tv_left_sales = 0x7f0d04bb;

		public static final int tv_level_1 = 0x7f0d0223;

		public static final int tv_level_2 = 0x7f0d0224;

		public static final int tv_level_3 = 0x7f0d0225;

		public static final int tv_level_4 = 0x7f0d0226;

		public static final int tv_level_5 = 0x7f0d0227;

		public static final int tv_level_6 = 0x7f0d0228;

		public static final int tv_limitGoodsType = 0x7f0d03e8;

		public static final int tv_line = 0x7f0d04c7;

		public static final int tv_line_1 = 0x7f0d054e;

		public static final int tv_line_2 = 0x7f0d0554;

		public static final int tv_line_top = 0x7f0d0548;

		public static final int tv_login = 0x7f0d0322;

		public static final int tv_message = 0x7f0d0505;

		public static final int tv_message_content = 0x7f0d04b5;

		public static final int tv_message_name = 0x7f0d04b4;

		public static final int tv_message_private = 0x7f0d0527;

		public static final int tv_message_store_name = 0x7f0d0504;

		public static final int tv_message_time = 0x7f0d04b6;

		public static final int tv_middle = 0x7f0d067b;

		public static final int tv_money = 0x7f0d0401;

		public static final int tv_month = 0x7f0d04f9;

		public static final int tv_more = 0x7f0d00ed;

		public static final int tv_morewish_comment = 0x7f0d039e;

		public static final int tv_myshop_left_goodsname = 0x7f0d0480;

		public static final int tv_myshop_right_goodsname = 0x7f0d0488;

		public static final int tv_mytogetherbuy = 0x7f0d024f;

		public static final int tv_mywish_day = 0x7f0d0495;

		public static final int tv_mywish_month = 0x7f0d0496;

		public static final int tv_name = 0x7f0d007f;

		public static final int tv_name_content = 0x7f0d026f;

		public static final int tv_name_left = 0x7f0d03f4;

		public static final int tv_name_right = 0x7f0d03fa;

		public static final int tv_new = 0x7f0d020a;

		public static final int tv_next = 0x7f0d0192;

		public static final int tv_nocard = 0x7f0d009d;

		public static final int tv_not_read = 0x7f0d04b3;

		public static final int tv_now_price = 0x7f0d0077;

		public static final int tv_null_info = 0x7f0d00a5;

		public static final int tv_num = 0x7f0d0091;

		public static final int tv_number = 0x7f0d03a1;

		public static final int tv_operate = 0x7f0d0423;

		public static final int tv_operate_left = 0x7f0d03f7;

		public static final int tv_operate_right = 0x7f0d03fd;

		public static final int tv_order = 0x7f0d00bf;

		public static final int tv_orderActuralPay = 0x7f0d05f5;

		public static final int tv_orderName = 0x7f0d05f4;

		public static final int tv_orderSucceed = 0x7f0d05f6;

		public static final int tv_order_amount = 0x7f0d0196;

		public static final int tv_order_amount2 = 0x7f0d0197;

		public static final int tv_order_comment = 0x7f0d051e;

		public static final int tv_order_gift = 0x7f0d0421;

		public static final int tv_order_info = 0x7f0d01a7;

		public static final int tv_order_num = 0x7f0d04fd;

		public static final int tv_order_price = 0x7f0d01a9;

		public static final int tv_order_rebate = 0x7f0d01ab;

		public static final int tv_order_share = 0x7f0d01ac;

		public static final int tv_order_stauts = 0x7f0d05dc;

		public static final int tv_order_time = 0x7f0d05fb;

		public static final int tv_orderid = 0x7f0d05f3;

		public static final int tv_orderno = 0x7f0d0639;

		public static final int tv_ordernumber = 0x7f0d03ed;

		public static final int tv_org = 0x7f0d0125;

		public static final int tv_parents_munu = 0x7f0d04ae;

		public static final int tv_pay = 0x7f0d00c2;

		public static final int tv_pay_wait = 0x7f0d05cd;

		public static final int tv_payless = 0x7f0d05e8;

		public static final int tv_payment_mode = 0x7f0d0511;

		public static final int tv_phone = 0x7f0d0311;

		public static final int tv_phoneNumber = 0x7f0d00d8;

		public static final int tv_phone_amount = 0x7f0d0601;

		public static final int tv_phone_num = 0x7f0d05f8;

		public static final int tv_phone_number = 0x7f0d0600;

		public static final int tv_pic_above = 0x7f0d055d;

		public static final int tv_platform_tel = 0x7f0d06b9;

		public static final int tv_please_input = 0x7f0d02ef;

		public static final int tv_praise_count = 0x7f0d0399;

		public static final int tv_price = 0x7f0d0062;

		public static final int tv_price_left = 0x7f0d03f5;

		public static final int tv_price_old = 0x7f0d0425;

		public static final int tv_price_ori = 0x7f0d04f8;

		public static final int tv_price_right = 0x7f0d03fb;

		public static final int tv_product = 0x7f0d0076;

		public static final int tv_product_name = 0x7f0d01ee;

		public static final int tv_product_operate = 0x7f0d0427;

		public static final int tv_product_price = 0x7f0d01f1;

		public static final int tv_product_rebates = 0x7f0d01f0;

		public static final int tv_profit = 0x7f0d0426;

		public static final int tv_province = 0x7f0d00ad;

		public static final int tv_pushcontent = 0x7f0d06e7;

		public static final int tv_pushtitle = 0x7f0d06e6;

		public static final int tv_rank = 0x7f0d0247;

		public static final int tv_rank_desc = 0x7f0d0568;

		public static final int tv_realprice = 0x7f0d0290;

		public static final int tv_realprice_desc = 0x7f0d0291;

		public static final int tv_rebate = 0x7f0d028f;

		public static final int tv_rebate_desc = 0x7f0d028e;

		public static final int tv_rebate_left = 0x7f0d03f6;

		public static final int tv_rebate_right = 0x7f0d03fc;

		public static final int tv_rebates = 0x7f0d0061;

		public static final int tv_receiver_info = 0x7f0d03da;

		public static final int tv_receiver_name = 0x7f0d03d7;

		public static final int tv_receiver_tel = 0x7f0d03d8;

		public static final int tv_recharge_fee = 0x7f0d05f9;

		public static final int tv_recharge_title = 0x7f0d05ff;

		public static final int tv_recommit = 0x7f0d05fd;

		public static final int tv_refund = 0x7f0d0633;

		public static final int tv_reg_info_web = 0x7f0d01d1;

		public static final int tv_register = 0x7f0d016b;

		public static final int tv_return = 0x7f0d06b0;

		public static final int tv_return_time = 0x7f0d047b;

		public static final int tv_right_choose = 0x7f0d0728;

		public static final int tv_right_delete = 0x7f0d0726;

		public static final int tv_right_goods_delete = 0x7f0d048c;

		public static final int tv_right_goods_name = 0x7f0d04c0;

		public static final int tv_right_goodsname = 0x7f0d0440;

		public static final int tv_right_myshop_changeprice = 0x7f0d048a;

		public static final int tv_right_price = 0x7f0d043e;

		public static final int tv_right_rebate = 0x7f0d0487;

		public static final int tv_right_salenum = 0x7f0d043f;

		public static final int tv_right_sales = 0x7f0d04bf;

		public static final int tv_right_title = 0x7f0d0712;

		public static final int tv_sale = 0x7f0d0205;

		public static final int tv_sale_info_tag = 0x7f0d01e5;

		public static final int tv_sale_money = 0x7f0d0501;

		public static final int tv_sale_order = 0x7f0d052d;

		public static final int tv_seven_visit = 0x7f0d052e;

		public static final int tv_sale_time = 0x7f0d01e4;

		public static final int tv_sale_tip = 0x7f0d03ad;

		public static final int tv_sales = 0x7f0d0060;

		public static final int tv_sales_count = 0x7f0d01e7;

		public static final int tv_sales_money = 0x7f0d01e8;

		public static final int tv_sales_num = 0x7f0d0502;

		public static final int tv_sales_rebate = 0x7f0d01ea;

		public static final int tv_save_info = 0x7f0d0056;

		public static final int tv_search = 0x7f0d02fe;

		public static final int tv_search_my = 0x7f0d01fa;

		public static final int tv_search_text = 0x7f0d066d;

		public static final int tv_search_title = 0x7f0d06ed;

		public static final int tv_see_shop = 0x7f0d051d;

		public static final int tv_send_msg = 0x7f0d0574;

		public static final int tv_send_msg2 = 0x7f0d057d;

		public static final int tv_set_default = 0x7f0d0042;

		public static final int tv_share = 0x7f0d051f;

		public static final int tv_share_window_title = 0x7f0d02d9;

		public static final int tv_sharetofriends = 0x7f0d0287;

		public static final int tv_ship = 0x7f0d04ab;

		public static final int tv_shop = 0x7f0d041c;

		public static final int tv_shop_detail = 0x7f0d0233;

		public static final int tv_shop_label = 0x7f0d0234;

		public static final int tv_shop_name = 0x7f0d0231;

		public static final int tv_shop_nickname = 0x7f0d0232;

		public static final int tv_shop_notice = 0x7f0d0235;

		public static final int tv_shop_share = 0x7f0d06df;

		public static final int tv_shop_summary = 0x7f0d0528;

		public static final int tv_shopmethod = 0x7f0d06dd;

		public static final int tv_shopname = 0x7f0d020d;

		public static final int tv_shoppingcard_amount = 0x7f0d0199;

		public static final int tv_shoppingcard_money = 0x7f0d00f1;

		public static final int tv_shoppingcard_money_amout = 0x7f0d00f2;

		public static final int tv_sign = 0x7f0d06d7;

		public static final int tv_sign_everyday = 0x7f0d02e7;

		public static final int tv_sign_text_title = 0x7f0d02e6;

		public static final int tv_size = 0x7f0d008f;

		public static final int tv_skip = 0x7f0d0057;

		public static final int tv_sms_phone = 0x7f0d01d7;

		public static final int tv_sms_time_warning = 0x7f0d013f;

		public static final int tv_sms_time_warning1 = 0x7f0d0140;

		public static final int tv_son_munu = 0x7f0d053c;

		public static final int tv_sort_default = 0x7f0d0238;

		public static final int tv_sort_good = 0x7f0d053f;

		public static final int tv_sort_good_add = 0x7f0d0543;

		public static final int tv_sort_good_price = 0x7f0d0540;

		public static final int tv_sort_good_rebate = 0x7f0d0541;

		public static final int tv_sort_good_share = 0x7f0d0545;

		public static final int tv_sort_price = 0x7f0d023d;

		public static final int tv_sort_sales = 0x7f0d023a;

		public static final int tv_special_receipt = 0x7f0d04a2;

		public static final int tv_starstore_more = 0x7f0d0547;

		public static final int tv_status = 0x7f0d04fe;

		public static final int tv_stock = 0x7f0d0063;

		public static final int tv_store_name = 0x7f0d05c0;

		public static final int tv_storecount = 0x7f0d029c;

		public static final int tv_storename = 0x7f0d030f;

		public static final int tv_summary = 0x7f0d0520;

		public static final int tv_suredelivery = 0x7f0d05d1;

		public static final int tv_switcher = 0x7f0d0443;

		public static final int tv_tab = 0x7f0d055b;

		public static final int tv_task_date = 0x7f0d01f2;

		public static final int tv_task_rebate = 0x7f0d01ec;

		public static final int tv_task_rebate_done = 0x7f0d0566;

		public static final int tv_task_rebate_end = 0x7f0d0569;

		public static final int tv_task_rebates = 0x7f0d01ef;

		public static final int tv_task_stock = 0x7f0d01f3;

		public static final int tv_text = 0x7f0d021d;

		public static final int tv_time = 0x7f0d03a4;

		public static final int tv_time_goods_name = 0x7f0d0385;

		public static final int tv_time_goods_price = 0x7f0d0386;

		public static final int tv_time_tip = 0x7f0d04f7;

		public static final int tv_tip = 0x7f0d02a9;

		public static final int tv_tip1 = 0x7f0d00e7;

		public static final int tv_tip2 = 0x7f0d00e9;

		public static final int tv_tip_balance = 0x7f0d03a2;

		public static final int tv_tip_dialog_content = 0x7f0d0274;

		public static final int tv_tip_dialog_content1 = 0x7f0d02f2;

		public static final int tv_tip_dialog_content2 = 0x7f0d02f3;

		public static final int tv_tip_dialog_content_desc = 0x7f0d0275;

		public static final int tv_tipdialog_content1 = 0x7f0d0273;

		public static final int tv_tipdialog_content2 = 0x7f0d0272;

		public static final int tv_tips = 0x7f0d0046;

		public static final int tv_title = 0x7f0d008e;

		public static final int tv_title_brand = 0x7f0d005f;

		public static final int tv_title_join = 0x7f0d0467;

		public static final int tv_title_type = 0x7f0d005c;

		public static final int tv_tocal_select = 0x7f0d03de;

		public static final int tv_togetherbuy = 0x7f0d024e;

		public static final int tv_togetherprice = 0x7f0d017e;

		public static final int tv_top_title = 0x7f0d066a;

		public static final int tv_top_title_first = 0x7f0d0719;

		public static final int tv_top_title_second = 0x7f0d071a;

		public static final int tv_total = 0x7f0d05e7;

		public static final int tv_total_amount = 0x7f0d05e2;

		public static final int tv_total_amount_name = 0x7f0d05e1;

		public static final int tv_total_price = 0x7f0d0422;

		public static final int tv_total_profit = 0x7f0d0328;

		public static final int tv_total_rate = 0x7f0d042a;

		public static final int tv_transport = 0x7f0d05d0;

		public static final int tv_type = 0x7f0d046a;

		public static final int tv_type_0 = 0x7f0d04cc;

		public static final int tv_type_1 = 0x7f0d04cf;

		public static final int tv_type_2 = 0x7f0d04d2;

		public static final int tv_type_3 = 0x7f0d04d5;

		public static final int tv_type_more = 0x7f0d04c9;

		public static final int tv_unionpay_amount = 0x7f0d01a5;

		public static final int tv_unionpay_paymode = 0x7f0d051c;

		public static final int tv_updateTime = 0x7f0d0142;

		public static final int tv_use = 0x7f0d03a5;

		public static final int tv_userlevel = 0x7f0d0310;

		public static final int tv_username = 0x7f0d03c0;

		public static final int tv_validMoney_unit = 0x7f0d056e;

		public static final int tv_versionName = 0x7f0d0035;

		public static final int tv_weixin = 0x7f0d02d4;

		public static final int tv_weixin_paymode = 0x7f0d0513;

		public static final int tv_weixing_amount = 0x7f0d01a1;

		public static final int tv_wish_date = 0x7f0d01b0;

		public static final int tv_wish_delete = 0x7f0d0397;

		public static final int tv_wish_desc = 0x7f0d01b2;

		public static final int tv_wish_more = 0x7f0d038f;

		public static final int tv_wish_mywishs = 0x7f0d0581;

		public static final int tv_wish_share_orders = 0x7f0d0587;

		public static final int tv_wish_shopname = 0x7f0d01af;

		public static final int tv_wish_zan = 0x7f0d0470;

		public static final int tv_wish_zan2 = 0x7f0d057e;

		public static final int tv_wishs_desc = 0x7f0d0390;

		public static final int tv_wishs_shop_name = 0x7f0d038e;

		public static final int tv_wishsun_date = 0x7f0d0474;

		public static final int tv_wishsun_desc = 0x7f0d0476;

		public static final int tv_wishsun_zan = 0x7f0d0475;

		public static final int tv_yinlian = 0x7f0d02d2;

		public static final int tv_zan = 0x7f0d0585;

		public static final int tv_zan_count = 0x7f0d01b1;

		public static final int tv_zhifubao = 0x7f0d02cf;

		public static final int union_back = 0x7f0d00f5;

		public static final int union_webview = 0x7f0d00f6;

		public static final int unipay = 0x7f0d05eb;

		public static final int user_header = 0x7f0d0309;

		public static final int user_headers = 0x7f0d0257;

		public static final int user_layout = 0x7f0d0645;

		public static final int user_message = 0x7f0d0342;

		public static final int user_name = 0x7f0d030a;

		public static final int user_phone = 0x7f0d060a;

		public static final int vPages = 0x7f0d016e;

		public static final int v_line = 0x7f0d028d;

		public static final int v_line2 = 0x7f0d0293;

		public static final int valid = 0x7f0d0631;

		public static final int valid_title = 0x7f0d0630;

		public static final int vc_1 = 0x7f0d02a3;

		public static final int vc_2 = 0x7f0d02a4;

		public static final int vc_3 = 0x7f0d02a5;

		public static final int view_0 = 0x7f0d00c4;

		public static final int view_1 = 0x7f0d00c8;

		public static final int view_2 = 0x7f0d00cb;

		public static final int view_3 = 0x7f0d00ce;

		public static final int view_bottom = 0x7f0d067c;

		public static final int view_chart = 0x7f0d04d9;

		public static final int view_line = 0x7f0d0446;

		public static final int view_reply = 0x7f0d06ec;

		public static final int view_seprator_down = 0x7f0d04fc;

		public static final int view_seprator_up = 0x7f0d04fa;

		public static final int view_shopping_choise = 0x7f0d06f8;

		public static final int view_top = 0x7f0d00a7;

		public static final int view_top_agency = 0x7f0d0200;

		public static final int view_top_bar = 0x7f0d0664;

		public static final int view_top_old = 0x7f0d02fc;

		public static final int viewpager = 0x7f0d01bf;

		public static final int visible = 0x7f0d000d;

		public static final int vp_contains = 0x7f0d027e;

		public static final int wait_pay = 0x7f0d0637;

		public static final int webViewGif = 0x7f0d02be;

		public static final int webview = 0x7f0d0005;

		public static final int webview_view = 0x7f0d0243;

		public static final int weixinpay = 0x7f0d05ea;

		public static final int width = 0x7f0d001a;

		public static final int wish_add_wish_tip0 = 0x7f0d02f4;

		public static final int wish_add_wish_tip1 = 0x7f0d02f5;

		public static final int wish_add_wish_tip2 = 0x7f0d02f6;

		public static final int wish_add_wish_tip3 = 0x7f0d02f7;

		public static final int wish_add_wish_tip4 = 0x7f0d02f8;

		public static final int wish_date = 0x7f0d0571;

		public static final int wish_date2 = 0x7f0d057a;

		public static final int wish_desc = 0x7f0d0573;

		public static final int wish_desc2 = 0x7f0d057b;

		public static final int wish_name = 0x7f0d0572;

		public static final int wish_name2 = 0x7f0d0579;

		public static final int wish_share = 0x7f0d063d;

		public static final int wish_view_top = 0x7f0d0720;

		public static final int wv_goods_detail_more = 0x7f0d0156;

		public static final int wv_task_detail = 0x7f0d024c;

		public static final int wv_task_helper_detail = 0x7f0d024d;
	}

	public static final class drawable {
		public static final int abc_ic_ab_back_mtrl_am_alpha = 0x7f020000;

		public static final int about = 0x7f020001;

		public static final int action_btn = 0x7f020002;

		public static final int add_wish = 0x7f020003;

		public static final int address = 0x7f020004;

		public static final int android_pay = 0x7f020005;

		public static final int app_title = 0x7f020006;

		public static final int arrow_down = 0x7f020007;

		public static final int arrow_up = 0x7f020008;

		public static final int ask = 0x7f020009;

		public static final int asv = 0x7f02000a;

		public static final int asy = 0x7f02000b;

		public static final int background_tab = 0x7f02000c;

		public static final int background_tabs = 0x7f02000d;

		public static final int bangdingyinhangka = 0x7f02000e;

		public static final int bg0 = 0x7f0202b4;

		public static final int bg1 = 0x7f0202b5;

		public static final int bg2 = 0x7f0202b6;

		public static final int bg3 = 0x7f0202b7;

		public static final int bg4 = 0x7f0202b8;

		public static final int bg5 = 0x7f0202b9;

		public static final int bg_add_share_order = 0x7f02000f;

		public static final int bg_add_wish = 0x7f020010;

		public static final int bg_blue = 0x7f020011;

		public static final int bg_brands = 0x7f020012;

		public static final int bg_btn_add_num = 0x7f020013;

		public static final int bg_btn_gray = 0x7f020014;

		public static final int bg_btn_login_red = 0x7f020015;

		public static final int bg_btn_login_yellow = 0x7f020016;

		public static final int bg_btn_red = 0x7f020017;

		public static final int bg_btn_yellow = 0x7f020018;

		public static final int bg_camera = 0x7f020019;

		public static final int bg_card = 0x7f02001a;

		public static final int bg_categories = 0x7f02001b;

		public static final int bg_chat = 0x7f02001c;

		public static final int bg_checkbox = 0x7f02001d;

		public static final int bg_dialog_white = 0x7f02001e;

		public static final int bg_diamond = 0x7f02001f;

		public static final int bg_edittext = 0x7f020020;

		public static final int bg_edittext_normal = 0x7f020021;

		public static final int bg_flash_sale = 0x7f020022;

		public static final int bg_flash_sale_default = 0x7f020023;

		public static final int bg_gray = 0x7f020024;
	}

}

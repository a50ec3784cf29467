package com.talletia.weidian;

public final class R {

    public static final class integer {
        public static final int hs__chat_max_lines=0x7f0e0000;

        public static final int hs__conversation_detail_lines=0x7f0e0001;

        public static final int hs__issue_description_min_chars=0x7f0e0002;

    }

    public static final class id {
        public static final int Accordion=0x7f0d001b;

        public static final int Background2Foreground=0x7f0d001c;

        public static final int CubeIn=0x7f0d001d;

        public static final int Default=0x7f0d001e;

        public static final int DepthPage=0x7f0d001f;

        public static final int FaceRelativeLayout=0x7f0d027a;

        public static final int Fade=0x7f0d0020;

        public static final int FlipHorizontal=0x7f0d0021;

        public static final int FlipPage=0x7f0d0022;

        public static final int Foreground2Background=0x7f0d0023;

        public static final int LineLayParsItem=0x7f0d04ad;

        public static final int LineLaySonItem=0x7f0d053b;

        public static final int RotateDown=0x7f0d0024;

        public static final int RotateUp=0x7f0d0025;

        public static final int Stack=0x7f0d0026;

        public static final int Tablet=0x7f0d0027;

        public static final int ZoomIn=0x7f0d0028;

        public static final int ZoomOut=0x7f0d0029;

        public static final int ZoomOutSlide=0x7f0d002a;

        public static final int about_version=0x7f0d0032;

        public static final int aboutapp_app_icon=0x7f0d0030;

        public static final int account_bank_view=0x7f0d004d;

        public static final int act_0=0x7f0d0377;

        public static final int act_1=0x7f0d0379;

        public static final int act_2=0x7f0d037b;

        public static final int act_3=0x7f0d037d;

        public static final int act_4=0x7f0d037f;

        public static final int activity_comment=0x7f0d00b7;

        public static final int activity_helps_online=0x7f0d015f;

        public static final int actual_price=0x7f0d05c8;

        public static final int add_address=0x7f0d00d2;

        public static final int add_name=0x7f0d059f;

        public static final int add_shop_card=0x7f0d062d;

        public static final int additional_feedback=0x7f0d0339;

        public static final int admin_message=0x7f0d034c;

        public static final int aiv_balance=0x7f0d0130;

        public static final int aiv_business_orderno=0x7f0d012b;

        public static final int aiv_detail=0x7f0d05bb;

        public static final int aiv_item_amount=0x7f0d0126;

        public static final int aiv_level_data=0x7f0d0229;

        public static final int aiv_level_name=0x7f0d022a;

        public static final int aiv_order_goods=0x7f0d0128;

        public static final int aiv_pay_type=0x7f0d012d;

        public static final int aiv_shop_bg=0x7f0d022c;

        public static final int aiv_shop_name=0x7f0d022d;

        public static final int aiv_time=0x7f0d012f;

        public static final int aiv_trans_orderno=0x7f0d0129;

        public static final int album_count=0x7f0d0620;

        public static final int album_icon=0x7f0d061d;

        public static final int album_title=0x7f0d061f;

        public static final int alipay=0x7f0d05ec;

        public static final int amount=0x7f0d062f;

        public static final int androidpay=0x7f0d05ed;

        public static final int appraise_btn=0x7f0d05d8;

        public static final int appraise_content=0x7f0d0591;

        public static final int arc_gift=0x7f0d02aa;

        public static final int arrow_myinfo_about=0x7f0d0318;

        public static final int arrow_myinfo_address=0x7f0d0315;

        public static final int arrow_myinfo_help=0x7f0d0317;

        public static final int arrow_myinfo_introduce=0x7f0d0036;

        public static final int arrow_myinfo_learn=0x7f0d0316;

        public static final int arrow_myinfo_order_goods=0x7f0d0313;

        public static final int arrow_myinfo_order_money=0x7f0d0314;

        public static final int arrow_myinfo_service_phone=0x7f0d0037;

        public static final int arrow_myinfo_settings=0x7f0d0319;

        public static final int arrow_myinfo_sina_weibo=0x7f0d0038;

        public static final int arrow_myinfo_weixin=0x7f0d0039;

        public static final int arrow_profile_header=0x7f0d01c1;

        public static final int arrow_profile_level=0x7f0d01c5;

        public static final int arrow_profile_name=0x7f0d01c2;

        public static final int arrow_profile_phone=0x7f0d01c3;

        public static final int arrow_profile_sex=0x7f0d01c4;

        public static final int arrow_settings_account_safe=0x7f0d0210;

        public static final int arrow_settings_clear_cache=0x7f0d0213;

        public static final int arrow_settings_function_intro=0x7f0d0211;

        public static final int arrow_settings_login_pwd=0x7f0d016d;

        public static final int arrow_settings_score=0x7f0d0214;

        public static final int arrow_settings_update=0x7f0d0212;

        public static final int attitude=0x7f0d0596;

        public static final int attitude_rating=0x7f0d0598;

        public static final int attitude_title=0x7f0d0597;

        public static final int back_btn=0x7f0d058a;

        public static final int bank_card=0x7f0d060d;

        public static final int bank_card_view=0x7f0d060b;

        public static final int bank_name=0x7f0d05a0;

        public static final int bank_num=0x7f0d05a2;

        public static final int bank_nums=0x7f0d05a3;

        public static final int bank_regional=0x7f0d05a1;

        public static final int both=0x7f0d0010;

        public static final int bt_card_verify=0x7f0d0134;

        public static final int bt_close=0x7f0d0298;

        public static final int bt_commit_microcard=0x7f0d0115;

        public static final int bt_confirm_withdraw_cash=0x7f0d0137;

        public static final int bt_next=0x7f0d011b;

        public static final int bt_resetPwd=0x7f0d01da;

        public static final int bt_setlogo=0x7f0d01c0;

        public static final int bt_setting=0x7f0d0523;

        public static final int bt_topup_finance=0x7f0d0119;

        public static final int btn_add=0x7f0d0255;

        public static final int btn_add_Wish=0x7f0d02ab;

        public static final int btn_add_now=0x7f0d06f4;

        public static final int btn_add_product=0x7f0d008b;

        public static final int btn_add_product_share=0x7f0d020f;

        public static final int btn_back=0x7f0d026c;

        public static final int btn_buy_now=0x7f0d018d;

        public static final int btn_buy_puton=0x7f0d014b;

        public static final int btn_cancel=0x7f0d00b4;

        public static final int btn_cart=0x7f0d014e;

        public static final int btn_change_pwd=0x7f0d00ab;

        public static final int btn_chat=0x7f0d01ba;

        public static final int btn_check=0x7f0d0031;

        public static final int btn_comment=0x7f0d0261;

        public static final int btn_commit=0x7f0d0099;

        public static final int btn_common_dialog_negative=0x7f0d02d7;

        public static final int btn_common_dialog_positive=0x7f0d02d8;

        public static final int btn_confim=0x7f0d0110;

        public static final int btn_confirm=0x7f0d0285;

        public static final int btn_confirm_payment=0x7f0d03df;

        public static final int btn_delete=0x7f0d01b9;

        public static final int btn_discont_buy=0x7f0d0151;

        public static final int btn_face=0x7f0d027c;

        public static final int btn_first_Preview=0x7f0d0708;

        public static final int btn_first_login=0x7f0d0707;

        public static final int btn_first_register=0x7f0d0709;

        public static final int btn_get_task=0x7f0d024b;

        public static final int btn_get_verifycode=0x7f0d013e;

        public static final int btn_giveup=0x7f0d0294;

        public static final int btn_group_buy=0x7f0d0153;

        public static final int btn_groupbuy_immediate=0x7f0d02bb;

        public static final int btn_help=0x7f0d01f4;

        public static final int btn_i_know=0x7f0d02e8;

        public static final int btn_i_know_lable=0x7f0d02ee;

        public static final int btn_layout=0x7f0d0653;

        public static final int btn_login=0x7f0d016c;

        public static final int btn_mygroup_again=0x7f0d0491;

        public static final int btn_mygroup_failure=0x7f0d0490;

        public static final int btn_mygroup_ongoing=0x7f0d048e;

        public static final int btn_mygroup_succeed=0x7f0d0492;

        public static final int btn_name=0x7f0d0173;

        public static final int btn_negative=0x7f0d02b4;

        public static final int btn_normal_buy=0x7f0d014d;

        public static final int btn_ok=0x7f0d00b5;

        public static final int btn_onekeyadd=0x7f0d0068;

        public static final int btn_pastelabel=0x7f0d00fd;

        public static final int btn_pay_bill=0x7f0d00bd;

        public static final int btn_pay_del=0x7f0d06fc;

        public static final int btn_positive=0x7f0d02b5;

        public static final int btn_puton=0x7f0d014a;

        public static final int btn_recharge=0x7f0d05ef;

        public static final int btn_reg_finish=0x7f0d01ce;

        public static final int btn_reg_next=0x7f0d0141;

        public static final int btn_reg_pw_next=0x7f0d06eb;

        public static final int btn_save=0x7f0d003a;

        public static final int btn_save_editshop=0x7f0d0101;

        public static final int btn_select=0x7f0d0588;

        public static final int btn_settings_logout=0x7f0d0215;

        public static final int btn_share=0x7f0d014f;

        public static final int btn_share_order=0x7f0d0586;

        public static final int btn_shareout=0x7f0d0295;

        public static final int btn_shopping=0x7f0d0268;

        public static final int btn_submit=0x7f0d00b9;

        public static final int btn_tip_dialog_negative=0x7f0d0278;

        public static final int btn_tip_dialog_positive=0x7f0d0279;

        public static final int btn_wish_sun_start=0x7f0d0092;

        public static final int button_containers=0x7f0d0362;

        public static final int button_separator=0x7f0d034d;

        public static final int buy_btn=0x7f0d030b;

        public static final int calling=0x7f0d0604;

        public static final int cancel_btn=0x7f0d05d9;

        public static final int card_num=0x7f0d059c;

        public static final int card_pass=0x7f0d059d;

        public static final int card_txt=0x7f0d060c;

        public static final int card_view=0x7f0d062e;

        public static final int category_btn=0x7f0d0303;

        public static final int cb_add_good=0x7f0d038b;

        public static final int cb_all_select=0x7f0d03dc;

        public static final int cb_checkbox_remind=0x7f0d0276;

        public static final int cb_common_card=0x7f0d0499;

        public static final int cb_common_receipt=0x7f0d049f;

        public static final int cb_enable_chat=0x7f0d01b8;

        public static final int cb_finance=0x7f0d03d5;

        public static final int cb_gem=0x7f0d03d1;

        public static final int cb_gift_select1=0x7f0d0403;

        public static final int cb_gift_select2=0x7f0d0408;

        public static final int cb_gift_select3=0x7f0d040d;

        public static final int cb_gift_select4=0x7f0d0412;

        public static final int cb_gift_select5=0x7f0d0417;

        public static final int cb_reg_phone=0x7f0d01d0;

        public static final int cb_reminder=0x7f0d02f9;

        public static final int cb_select=0x7f0d03ac;

        public static final int cb_select_alipay=0x7f0d0516;

        public static final int cb_select_shop=0x7f0d03a8;

        public static final int cb_select_unionpay=0x7f0d051a;

        public static final int cb_select_weixin=0x7f0d0514;

        public static final int cb_set_defult=0x7f0d0043;

        public static final int cb_special_receipt=0x7f0d04a1;

        public static final int center=0x7f0d0006;

        public static final int chChoise=0x7f0d06f9;

        public static final int change=0x7f0d0363;

        public static final int checkBox1=0x7f0d0375;

        public static final int checkmark=0x7f0d0641;

        public static final int circle=0x7f0d0009;

        public static final int colors=0x7f0d05d3;

        public static final int comm_count=0x7f0d063b;

        public static final int comm_user=0x7f0d063a;

        public static final int comm_user_list=0x7f0d063c;

        public static final int commet_txt=0x7f0d05ad;

        public static final int commit=0x7f0d026d;

        public static final int commodity_odd=0x7f0d0619;

        public static final int confirm_btn=0x7f0d059e;

        public static final int contact_us=0x7f0d05a9;

        public static final int content=0x7f0d05d2;

        public static final int content_frame=0x7f0d0626;

        public static final int content_view=0x7f0d0590;

        public static final int context_time=0x7f0d05a8;

        public static final int count=0x7f0d05d4;

        public static final int cover=0x7f0d063e;

        public static final int cover_image=0x7f0d025c;

        public static final int csat_dislike_msg=0x7f0d033d;

        public static final int csat_like_msg=0x7f0d033e;

        public static final int csat_message=0x7f0d033c;

        public static final int csat_view_stub=0x7f0d0346;

        public static final int customer_info_listview=0x7f0d00e0;

        public static final int daimajia_indicator_wrapper=0x7f0d0376;

        public static final int daimajia_slider_image=0x7f0d0656;

        public static final int daimajia_slider_viewpager=0x7f0d065b;

        public static final int default_bottom_left_indicator=0x7f0d065e;

        public static final int default_bottom_right_indicator=0x7f0d065d;

        public static final int default_center_bottom_indicator=0x7f0d065c;

        public static final int default_center_top_indicator=0x7f0d065f;

        public static final int default_center_top_left_indicator=0x7f0d0661;

        public static final int default_center_top_right_indicator=0x7f0d0660;

        public static final int delete_btn=0x7f0d058b;

        public static final int description=0x7f0d0659;

        public static final int description_layout=0x7f0d0658;

        public static final int detailchat_top=0x7f0d00e2;

        public static final int dialog_view=0x7f0d02c1;

        public static final int ding=0x7f0d0259;

        public static final int disabled=0x7f0d0011;

        public static final int divider=0x7f0d033a;

        public static final int divider_line=0x7f0d02a0;

        public static final int division=0x7f0d05aa;

        public static final int division_2=0x7f0d05ae;

        public static final int download_tv=0x7f0d00c3;

        public static final int edit_count=0x7f0d0592;

        public static final int edit_login_pwd=0x7f0d0168;

        public static final int edit_login_username=0x7f0d0166;

        public static final int edit_phone=0x7f0d01ca;

        public static final int elv_incoming=0x7f0d01f5;

        public static final int empty_view=0x7f0d0181;

        public static final int etNewComment=0x7f0d00b8;

        public static final int et_add_comment=0x7f0d0058;

        public static final int et_add_remark=0x7f0d00dd;

        public static final int et_add_wish=0x7f0d0079;

        public static final int et_apply_des=0x7f0d0191;

        public static final int et_area=0x7f0d010c;

        public static final int et_bank_branch=0x7f0d0050;

        public static final int et_bank_num=0x7f0d0052;

        public static final int et_bank_num_retype=0x7f0d0054;

        public static final int et_birth=0x7f0d0103;

        public static final int et_changeprice=0x7f0d028c;

        public static final int et_code=0x7f0d0324;

        public static final int et_comment=0x7f0d0260;

        public static final int et_comment_1=0x7f0d0083;

        public static final int et_comment_2=0x7f0d0086;

        public static final int et_comment_3=0x7f0d0089;

        public static final int et_comment_all=0x7f0d008a;

        public static final int et_common_receipt=0x7f0d04a0;

        public static final int et_company=0x7f0d0108;

        public static final int et_consignee_address=0x7f0d003f;

        public static final int et_consignee_name=0x7f0d003c;

        public static final int et_consignee_phone=0x7f0d003d;

        public static final int et_consignee_zip=0x7f0d0040;

        public static final int et_content=0x7f0d070a;

        public static final int et_desc=0x7f0d020e;

        public static final int et_emotion=0x7f0d0106;

        public static final int et_idcard=0x7f0d004a;

        public static final int et_identy_card=0x7f0d04a9;

        public static final int et_identy_name=0x7f0d04a7;

        public static final int et_imgcode=0x7f0d013a;

        public static final int et_input_myword=0x7f0d02ba;

        public static final int et_introduce=0x7f0d010d;

        public static final int et_job=0x7f0d0107;

        public static final int et_leave_message=0x7f0d049e;

        public static final int et_master_name=0x7f0d0170;

        public static final int et_movie=0x7f0d010a;

        public static final int et_music=0x7f0d010b;

        public static final int et_nickname=0x7f0d0102;

        public static final int et_num=0x7f0d02a7;

        public static final int et_number=0x7f0d00a0;

        public static final int et_person_name=0x7f0d0048;

        public static final int et_personalitylabel=0x7f0d00fc;

        public static final int et_phone=0x7f0d0323;

        public static final int et_phoneNumber=0x7f0d0138;

        public static final int et_pwd=0x7f0d00a1;

        public static final int et_pwd_new=0x7f0d01d8;

        public static final int et_pwd_new_retype=0x7f0d01d9;

        public static final int et_pwd_old=0x7f0d06e9;

        public static final int et_receipt_title=0x7f0d04a4;

        public static final int et_reg_sms=0x7f0d013d;

        public static final int et_school=0x7f0d0109;

        public static final int et_search=0x7f0d071c;

        public static final int et_search_text=0x7f0d066c;

        public static final int et_set_pwd=0x7f0d01cb;

        public static final int et_set_repeatpassword=0x7f0d01cc;

        public static final int et_sharewords=0x7f0d0292;

        public static final int et_shop_name=0x7f0d022b;

        public static final int et_shop_notice=0x7f0d022e;

        public static final int et_shopaddress=0x7f0d00fa;

        public static final int et_shopname=0x7f0d00f9;

        public static final int et_shopnotice=0x7f0d00fb;

        public static final int et_signature=0x7f0d0105;

        public static final int et_tip=0x7f0d0072;

        public static final int et_tip_title=0x7f0d0071;

        public static final int et_title_text=0x7f0d0722;

        public static final int et_top_title=0x7f0d06f0;

        public static final int et_validMoney=0x7f0d056f;

        public static final int et_verifycode=0x7f0d02f0;

        public static final int et_weixin=0x7f0d0104;

        public static final int et_withdraw_money=0x7f0d0136;

        public static final int exp_state=0x7f0d05a7;

        public static final int expand_lv=0x7f0d021b;

        public static final int explain=0x7f0d0634;

        public static final int explain2=0x7f0d0636;

        public static final int explain_view=0x7f0d0635;

        public static final int expressno=0x7f0d0613;

        public static final int expressno_txt=0x7f0d0612;

        public static final int expressno_view=0x7f0d0611;

        public static final int file_details=0x7f0d034a;

        public static final int file_info=0x7f0d034b;

        public static final int filecount_textview=0x7f0d0373;

        public static final int filename_textview=0x7f0d0372;

        public static final int filephoto_imgview=0x7f0d0371;

        public static final int finish_btn=0x7f0d0621;

        public static final int fl_choose=0x7f0d02a1;

        public static final int fl_choose_info=0x7f0d02a2;

        public static final int fl_editshop=0x7f0d06d2;

        public static final int fl_inner=0x7f0d064e;

        public static final int fl_logo=0x7f0d06c7;

        public static final int fl_message_head=0x7f0d04b1;

        public static final int fl_myshop_top=0x7f0d06c3;

        public static final int fl_private_message=0x7f0d0526;

        public static final int fl_task=0x7f0d06d0;

        public static final int fl_top=0x7f0d0296;

        public static final int flip=0x7f0d0017;

        public static final int footer=0x7f0d0302;

        public static final int fr_goods=0x7f0d04c2;

        public static final int fralay_root=0x7f0d021a;

        public static final int frame_left=0x7f0d0437;

        public static final int frame_right=0x7f0d043c;

        public static final int frl_custom=0x7f0d007a;

        public static final int ftime=0x7f0d05a5;

        public static final int fullscreen=0x7f0d002b;

        public static final int gender_female=0x7f0d0218;

        public static final int gender_male=0x7f0d0216;

        public static final int gift=0x7f0d05d6;

        public static final int gift0=0x7f0d02ac;

        public static final int gift1=0x7f0d02ad;

        public static final int gift2=0x7f0d02ae;

        public static final int gift3=0x7f0d02af;

        public static final int gift4=0x7f0d02b0;

        public static final int gift5=0x7f0d02b1;

        public static final int gift6=0x7f0d02b2;

        public static final int gift7=0x7f0d02b3;

        public static final int grid=0x7f0d0300;

        public static final int gridView1=0x7f0d01bc;

        public static final int gridview=0x7f0d0000;

        public static final int group_info=0x7f0d05c1;

        public static final int guidePages=0x7f0d0241;

        public static final int gv_add_images=0x7f0d007d;

        public static final int gv_goodinfo=0x7f0d0699;

        public static final int gv_images=0x7f0d0391;

        public static final int gv_images_three=0x7f0d0393;

        public static final int gv_images_two=0x7f0d0392;

        public static final int gv_join_persons=0x7f0d017f;

        public static final int gv_list=0x7f0d052f;

        public static final int gv_mylabel=0x7f0d00ff;

        public static final int gv_pic_list=0x7f0d05e0;

        public static final int gv_right=0x7f0d0320;

        public static final int gv_search_hot=0x7f0d06ee;

        public static final int gv_search_result=0x7f0d01ff;

        public static final int gv_serverlabel=0x7f0d0100;

        public static final int gv_shopbg=0x7f0d00f8;

        public static final int gv_star_store=0x7f0d055a;

        public static final int gv_wish_mywishs=0x7f0d0179;

        public static final int gv_zans=0x7f0d01b5;

        public static final int header=0x7f0d0308;

        public static final int header_date=0x7f0d025b;

        public static final int header_text=0x7f0d05e4;

        public static final int header_title=0x7f0d025a;

        public static final int height=0x7f0d0019;

        public static final int horizontal_divider=0x7f0d0361;

        public static final int hs__action_add_conversation=0x7f0d072a;

        public static final int hs__action_done=0x7f0d072c;

        public static final int hs__action_faq_helpful=0x7f0d0357;

        public static final int hs__action_faq_unhelpful=0x7f0d0358;

        public static final int hs__action_report_issue=0x7f0d072d;

        public static final int hs__action_search=0x7f0d072b;

        public static final int hs__actionbar_compat=0x7f0d032f;

        public static final int hs__actionbar_compat_home=0x7f0d0331;

        public static final int hs__actionbar_compat_item_refresh_progress=0x7f0d0001;

        public static final int hs__actionbar_compat_title=0x7f0d0002;

        public static final int hs__actionbar_compat_up=0x7f0d0330;

        public static final int hs__attach_screenshot=0x7f0d0729;

        public static final int hs__confirmation=0x7f0d0344;

        public static final int hs__contactUsContainer=0x7f0d0356;

        public static final int hs__contact_us_btn=0x7f0d035b;

        public static final int hs__conversationDetail=0x7f0d034e;

        public static final int hs__conversation_icon=0x7f0d0332;

        public static final int hs__customViewContainer=0x7f0d035d;

        public static final int hs__email=0x7f0d0351;

        public static final int hs__faqs_fragment=0x7f0d0340;

        public static final int hs__fragment_holder=0x7f0d0335;

        public static final int hs__fullscreen_custom_content=0x7f0d036f;

        public static final int hs__helpful_text=0x7f0d035c;

        public static final int hs__helpshiftActivityFooter=0x7f0d0341;

        public static final int hs__messageText=0x7f0d0348;

        public static final int hs__messagesList=0x7f0d0343;

        public static final int hs__newConversationFooter=0x7f0d0336;

        public static final int hs__new_conversation=0x7f0d0345;

        public static final int hs__new_conversation_btn=0x7f0d0347;

        public static final int hs__notification_badge=0x7f0d0333;

        public static final int hs__pager_tab_strip=0x7f0d035f;

        public static final int hs__question=0x7f0d0359;

        public static final int hs__questionContent=0x7f0d0354;

        public static final int hs__question_container=0x7f0d0352;

        public static final int hs__question_fragment=0x7f0d0353;

        public static final int hs__root=0x7f0d0334;

        public static final int hs__screenshot=0x7f0d034f;

        public static final int hs__searchResultActivity=0x7f0d0366;

        public static final int hs__search_button=0x7f0d036d;

        public static final int hs__search_query=0x7f0d036b;

        public static final int hs__search_query_clear=0x7f0d036c;

        public static final int hs__sectionContainer=0x7f0d0369;

        public static final int hs__sectionFooter=0x7f0d036a;

        public static final int hs__sections_pager=0x7f0d035e;

        public static final int hs__sendMessageBtn=0x7f0d0349;

        public static final int hs__unhelpful_text=0x7f0d035a;

        public static final int hs__username=0x7f0d0350;

        public static final int hs__webViewParent=0x7f0d0355;

        public static final int hs__webview_main_content=0x7f0d0370;

        public static final int hs_comment_user=0x7f0d0263;

        public static final int hs_goods_container=0x7f0d0383;

        public static final int hs_multiPicList=0x7f0d05df;

        public static final int http_image=0x7f0d058c;

        public static final int http_images=0x7f0d0269;

        public static final int ib_add=0x7f0d02a8;

        public static final int ib_add_img_1=0x7f0d0082;

        public static final int ib_add_img_2=0x7f0d0085;

        public static final int ib_add_img_3=0x7f0d0088;

        public static final int ib_back=0x7f0d0185;

        public static final int ib_certified=0x7f0d0172;

        public static final int ib_close=0x7f0d0171;

        public static final int ib_del=0x7f0d03b8;

        public static final int ib_front=0x7f0d0184;

        public static final int ib_minus=0x7f0d02a6;

        public static final int ib_mylevel=0x7f0d06c6;

        public static final int im_salebest_cover=0x7f0d0500;

        public static final int image=0x7f0d0623;

        public static final int imageView1=0x7f0d0374;

        public static final int image_cart=0x7f0d068f;

        public static final int image_grid=0x7f0d00e1;

        public static final int image_home=0x7f0d0695;

        public static final int image_myinfo=0x7f0d068a;

        public static final int image_profit=0x7f0d0687;

        public static final int image_recommend=0x7f0d067e;

        public static final int image_search=0x7f0d068c;

        public static final int image_selected_bg=0x7f0d0622;

        public static final int image_service=0x7f0d0692;

        public static final int image_shop=0x7f0d0684;

        public static final int image_wish_tree=0x7f0d0681;

        public static final int img=0x7f0d02bf;

        public static final int img_add=0x7f0d0672;

        public static final int img_androidpay=0x7f0d02d5;
    }
}

package com.dorratro.fs;

public final class R {
  public static final class string {
  public static final int abc_action_bar_home_description = 2131689473;

  public static final int abc_action_bar_up_description = 2131689474;

  public static final int abc_action_menu_overflow_description = 2131689475;

  public static final int abc_action_mode_done = 2131689476;

  public static final int abc_activity_chooser_view_see_all = 2131689477;

  public static final int abc_activitychooserview_choose_application = 2131689478;

  public static final int abc_capital_off = 2131689479;

  public static final int abc_capital_on = 2131689480;

  public static final int abc_menu_alt_shortcut_label = 2131689481;

  public static final int abc_menu_ctrl_shortcut_label = 2131689482;

  public static final int abc_menu_delete_shortcut_label = 2131689483;

  public static final int abc_menu_enter_shortcut_label = 2131689484;

  public static final int abc_menu_function_shortcut_label = 2131689485;

  public static final int abc_menu_meta_shortcut_label = 2131689486;

  public static final int abc_menu_shift_shortcut_label = 2131689487;

  public static final int abc_menu_space_shortcut_label = 2131689488;

  public static final int abc_menu_sym_shortcut_label = 2131689489;

  public static final int abc_prepend_shortcut_label = 2131689490;

  public static final int abc_search_hint = 2131689491;

  public static final int abc_searchview_description_clear = 2131689492;

  public static final int abc_searchview_description_query = 2131689493;

  public static final int abc_searchview_description_search = 2131689494;

  public static final int abc_searchview_description_submit = 2131689495;

  public static final int abc_searchview_description_voice = 2131689496;

  public static final int abc_shareactionprovider_share_with = 2131689497;

  public static final int abc_shareactionprovider_share_with_application = 2131689498;

  public static final int abc_toolbar_collapse_description = 2131689499;

  public static final int androidx_startup = 2131689500;

  public static final int btn_confrim = 2131689505;

  public static final int cancel = 2131689506;

  public static final int common_cancel = 2131689536;

  public static final int common_prompt = 2131689553;

  public static final int core_action_confirm = 2131689557;

  public static final int core_cancel_real_name_verify = 2131689558;

  public static final int core_common_session_timeout = 2131689559;

  public static final int core_go_to_game_hall = 2131689560;

  public static final int core_not_wifi_status_download_game_tips = 2131689561;

  public static final int core_quick_match_game_name = 2131689562;

  public static final int core_quick_match_time_out = 2131689563;

  public static final int core_quick_match_time_out_alert = 2131689564;

  public static final int core_real_name_verify_alert_title = 2131689565;

  public static final int core_request_permission_success = 2131689566;

  public static final int core_retry_quick_match = 2131689567;

  public static final int core_start_real_name_verify = 2131689568;

  public static final int dimen_title = 2131689572;

  public static final int err_def_account_alias_modified = 2131689574;

  public static final int err_def_account_completed = 2131689575;

  public static final int err_def_account_exist = 2131689576;

  public static final int err_def_account_has_no_guild = 2131689577;

  public static final int err_def_account_no_head_image = 2131689578;

  public static final int err_def_account_not_exist = 2131689579;

  public static final int err_def_account_password_same = 2131689580;

  public static final int err_def_account_password_wrong = 2131689581;

  public static final int err_def_account_permission_denied = 2131689582;

  public static final int err_def_account_phone_exist = 2131689583;

  public static final int err_def_account_phone_format_wrong = 2131689584;

  public static final int err_def_account_username_exist = 2131689585;

  public static final int err_def_account_username_format_wrong = 2131689586;

  public static final int err_def_account_verify_code_wrong = 2131689587;

  public static final int err_def_account_verify_too_freq = 2131689588;

  public static final int err_def_album_default_album_cannot_delete = 2131689589;

  public static final int err_def_album_no_permission_delete_album = 2131689590;

  public static final int err_def_album_no_permission_delete_photo = 2131689591;

  public static final int err_def_album_not_exist = 2131689592;

  public static final int err_def_album_photo_not_exist = 2131689593;

  public static final int err_def_auth_auto_login_already_online = 2131689594;

  public static final int err_def_auth_auto_login_failed = 2131689595;

  public static final int err_def_circle_comment_sensitive = 2131689596;

  public static final int err_def_circle_post_comment_coolingdown = 2131689597;

  public static final int err_def_circle_post_similar_topic = 2131689598;

  public static final int err_def_circle_post_topic_coolingdown = 2131689599;

  public static final int err_def_circle_topic_content_sensitive = 2131689600;

  public static final int err_def_circle_topic_title_sensitive = 2131689601;

  public static final int err_def_convene_cd_lmt = 2131689602;

  public static final int err_def_convene_member_confirm_status = 2131689603;

  public static final int err_def_convening = 2131689604;

  public static final int err_def_db_error = 2131689605;

  public static final int err_def_device_unusual = 2131689606;

  public static final int err_def_face_big_downloading = 2131689607;

  public static final int err_def_file_not_found = 2131689608;

  public static final int err_def_friend_already_friend = 2131689609;

  public static final int err_def_friend_cannot_add_yourself = 2131689610;

  public static final int err_def_friend_del_not_supported = 2131689611;

  public static final int err_def_friend_target_not_friend = 2131689612;

  public static final int err_def_friend_update_remark_failed = 2131689613;

  public static final int err_def_friend_verify_friend_failed = 2131689614;

  public static final int err_def_friend_verify_msg_exceed = 2131689615;

  public static final int err_def_game_circle_send_topic_compress_img_failed = 2131689616;

  public static final int err_def_game_circle_send_topic_upload_img_failed = 2131689617;

  public static final int err_def_game_download_error = 2131689618;

  public static final int err_def_game_fuzzy_match_not_ready = 2131689619;

  public static final int err_def_game_no_local_package = 2131689620;

  public static final int err_def_game_not_exist = 2131689621;

  public static final int err_def_giftpkg_already_applying = 2131689622;

  public static final int err_def_giftpkg_already_taken_red_pkg = 2131689623;

  public static final int err_def_giftpkg_apply_already_done = 2131689624;

  public static final int err_def_giftpkg_apply_done_or_not_exist = 2131689625;

  public static final int err_def_giftpkg_apply_has_no_this_game = 2131689626;

  public static final int err_def_giftpkg_apply_no_permission = 2131689627;

  public static final int err_def_giftpkg_apply_not_exist = 2131689628;

  public static final int err_def_giftpkg_guild_pkg_not_enough = 2131689629;

  public static final int err_def_giftpkg_not_guild_owner = 2131689630;

  public static final int err_def_giftpkg_pkg_not_enough = 2131689631;

  public static final int err_def_giftpkg_pkg_not_found = 2131689632;

  public static final int err_def_giftpkg_pkg_not_used = 2131689633;

  public static final int err_def_giftpkg_red_pkg_empty = 2131689634;

  public static final int err_def_giftpkg_red_pkg_guild_err = 2131689635;

  public static final int err_def_giftpkg_red_pkg_not_found = 2131689636;

  public static final int err_def_giftpkg_red_pkg_target_err = 2131689637;

  public static final int err_def_giftpkg_taohao_no_usable_id = 2131689638;

  public static final int err_def_giftpkg_user_taken_pkg = 2131689639;

  public static final int err_def_guild_add_game_exist = 2131689640;

  public static final int err_def_guild_already_join = 2131689641;

  public static final int err_def_guild_apply_exist = 2131689642;

  public static final int err_def_guild_apply_have_confirmed = 2131689643;

  public static final int err_def_guild_apply_have_reviewed = 2131689644;

  public static final int err_def_guild_apply_not_exist = 2131689645;

  public static final int err_def_guild_apply_user_join_other_guild = 2131689646;

  public static final int err_def_guild_cannot_dismiss_member_too_many = 2131689647;

  public static final int err_def_guild_cannot_exist_guild_main_group = 2131689648;

  public static final int err_def_guild_delete_member_self = 2131689649;

  public static final int err_def_guild_group_apply_exist = 2131689650;

  public static final int err_def_guild_group_apply_have_reviewed = 2131689651;

  public static final int err_def_guild_group_apply_not_exist = 2131689652;

  public static final int err_def_guild_group_cannot_join = 2131689653;

  public static final int err_def_guild_group_delete_member_self = 2131689654;

  public static final int err_def_guild_group_member_exist = 2131689655;

  public static final int err_def_guild_group_member_not_exist = 2131689656;

  public static final int err_def_guild_group_mute_member_self = 2131689657;

  public static final int err_def_guild_group_not_exist = 2131689658;

  public static final int err_def_guild_group_owner_cannot_quit = 2131689659;

  public static final int err_def_guild_group_param_err = 2131689660;

  public static final int err_def_guild_group_unmute_member_self = 2131689661;

  public static final int err_def_guild_group_user_is_owner = 2131689662;

  public static final int err_def_guild_group_user_not_owner = 2131689663;

  public static final int err_def_guild_guild_owner_cannot_quit = 2131689664;

  public static final int err_def_guild_id_not_match = 2131689665;

  public static final int err_def_guild_main_group_no_owner = 2131689666;

  public static final int err_def_guild_member_not_exist = 2131689667;

  public static final int err_def_guild_name_exist = 2131689668;

  public static final int err_def_guild_no_permission = 2131689669;

  public static final int err_def_guild_not_exist = 2131689670;

  public static final int err_def_guild_notice_duplicate_delete = 2131689671;

  public static final int err_def_guild_set_game_url_cannot_reach = 2131689672;

  public static final int err_def_guild_set_game_url_invalid = 2131689673;

  public static final int err_def_guild_set_game_url_not_apk = 2131689674;

  public static final int err_def_guild_short_id_exist = 2131689675;

  public static final int err_def_guild_short_id_set = 2131689676;

  public static final int err_def_guild_user_in_guild = 2131689677;

  public static final int err_def_im_all_mute = 2131689678;

  public static final int err_def_im_attachment_gen_thumb_failed = 2131689679;

  public static final int err_def_im_attachment_invalid = 2131689680;

  public static final int err_def_im_attachment_invalid_upload_already = 2131689681;

  public static final int err_def_im_build_sys_msg_err = 2131689682;

  public static final int err_def_im_download_attachment_exceed = 2131689683;

  public static final int err_def_im_download_attachment_failed = 2131689684;

  public static final int err_def_im_download_attachment_svr_failed = 2131689685;

  public static final int err_def_im_mute = 2131689686;

  public static final int err_def_im_not_group_member = 2131689687;

  public static final int err_def_im_param_err = 2131689688;

  public static final int err_def_im_target_not_exist = 2131689689;

  public static final int err_def_im_target_not_friend = 2131689690;

  public static final int err_def_im_timeline_svr_failed = 2131689691;

  public static final int err_def_im_update_group_msg_failed = 2131689692;

  public static final int err_def_im_upload_attachment_failed = 2131689693;

  public static final int err_def_im_upload_attachment_svr_failed = 2131689694;

  public static final int err_def_image_decode_error = 2131689695;

  public static final int err_def_netservice = 2131689696;

  public static final int err_def_network = 2131689697;

  public static final int err_def_no_login_bind_phone = 2131689698;

  public static final int err_def_no_user_channel_convene = 2131689699;

  public static final int err_def_not_convene = 2131689700;

  public static final int err_def_not_login = 2131689701;

  public static final int err_def_param = 2131689702;

  public static final int err_def_password_not_empty = 2131689703;

  public static final int err_def_pb_parse = 2131689704;

  public static final int err_def_post_banned = 2131689705;

  public static final int err_def_post_delete = 2131689706;

  public static final int err_def_post_not_exist = 2131689707;

  public static final int err_def_pwd_input_max_length = 2131689708;

  public static final int err_def_pwd_input_twice = 2131689709;

  public static final int err_def_request_timeout = 2131689710;

  public static final int err_def_session_expired = 2131689711;

  public static final int err_def_sys = 2131689712;

  public static final int err_def_third_register_need_bind_phone = 2131689713;

  public static final int err_def_timeout = 2131689714;

  public static final int err_def_traffic_frequently = 2131689715;

  public static final int err_def_unknown_error = 2131689716;

  public static final int err_def_waiting_response = 2131689717;

  public static final int friend_channel_follow_disable = 2131689738;

  public static final int i_know = 2131689746;

  public static final int notification_channel_other = 2131689804;

  public static final int notification_channel_other_desc = 2131689805;

  public static final int search_menu_title = 2131689832;

  public static final int status_bar_notification_info_overflow = 2131689940;
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f020000;
  }
}

/*
 * Application class for an app market: a single instance that holds state shared across the
 * process and routes system and in-app events to registered listeners. onCreate publishes the
 * instance, initialises preferences and fixes startTime. Package broadcasts trigger a reload of
 * the installed-app list and map, cancel any matching download and drop its task, then notify
 * PackageListeners. Local download broadcasts update a task's progress or drop a finished task,
 * then notify ProgressListeners. ContentObserver changes notify DataListeners. The download and
 * install workers are created and quit through init and release pairs, and each one shares a final
 * queue owned here.
 */
package com.sellevia.promarket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.sellevia.promarket.viewmodel.PrepareDataViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import unnamed.AppItem;
import unnamed.IGuardService;
import unnamed.AppPermissionDao;
import unnamed.BaseApplication;
import unnamed.DownloadTask;
import unnamed.DownloadWorker;
import unnamed.InstallTask;
import unnamed.InstallWorker;
import unnamed.MarketUtils;
import unnamed.TaskInfo;
import unnamed.PrefStore;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.work.Configuration;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Because this class implements Configuration.Provider, WorkManager takes its Configuration from
 * getWorkManagerConfiguration. Each register method should be paired with its unregister method.
 * The listener lists and task collections are plain unsynchronized collections.
 */
public class MarketApplication extends BaseApplication implements Configuration.Provider
{
    /**
     * Log tag used by the package receiver's Log.i calls.
     */
    public final static String TAG = "MARKET.Application";
    /**
     * Set once in onCreate to a fixed calendar day, in milliseconds since the epoch in the default
     * time zone. Its time of day is the moment of launch.
     */
    public long startTime;
    /**
     * Built while the Application is constructed, which Android does on the main thread, so it
     * posts to the main looper. Both workers receive this same Handler.
     */
    public Handler mainHandler = new Handler();
    /**
     * Starts as null, so callers must check it before use.
     */
    public IGuardService guardService = null;
    /**
     * Process-wide singleton, assigned in onCreate. getInstance returns null before that point.
     */
    public static MarketApplication instance;
    /**
     * Same object as instance, stored as a Context. registerObserver and unregisterObserver pass
     * it to MarketUtils.isGuardBuild.
     */
    public static Context appContext;

    /**
     * packageReceiver calls cancelDownload on this without a null check, so it must be assigned
     * before registerPackageReceiver is called.
     */
    public PrepareDataViewModel prepareDataViewModel;
    /**
     * Null until initDownloadWorker runs, and reset to null by releaseDownloadWorker.
     */
    public DownloadWorker downloadWorker;
    /**
     * Null until initInstallWorker runs, and reset to null by releaseInstallWorker.
     */
    public InstallWorker installWorker;

    /**
     * Looked up once in onCreate from the INPUT_METHOD_SERVICE system service.
     */
    public InputMethodManager inputMethodManager;

    /**
     * Must be set before WorkManager first asks for its configuration, because
     * getWorkManagerConfiguration copies whatever value this holds at that moment.
     */
    public HiltWorkerFactory workerFactory;

    public HashMap<String, AppItem> packageInfoMap = new HashMap<String, AppItem>();
    /**
     * Ordered list of tasks that mirrors downloadTaskMap. removePackage removes entries from both,
     * matching list entries by downloadInfo.getAppPackage().
     */
    public ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
    /**
     * Tasks keyed by package name. downloadReceiver writes progress into the task stored under the
     * broadcast's packageName.
     */
    public HashMap<String, DownloadTask> downloadTaskMap = new HashMap<String, DownloadTask>();

    /**
     * Null until reloadInstalledPackages first runs. After that it holds the list returned by
     * MarketUtils.getUserInstalledApps.
     */
    public List<AppItem> installedPackages;

    /**
     * Rebuilt from installedPackages on every reload, so it reflects only the most recent list.
     */
    public HashMap<String, AppItem> installedPackageMap = new HashMap<String, AppItem>();

    /**
     * Static map from package name to a drawable resource id, filled once when the class loads.
     * HashMap.get returns null for a package not listed here, so a caller must check the result
     * before unboxing it to int.
     */
    public static HashMap<String, Integer> iconMap = new HashMap<String, Integer>();
    /**
     * Runs once at class initialization, before any instance exists. A key that appears twice
     * would keep its last value.
     */
    static
    {
        iconMap.put("air.tv.douyu.android", R.drawable.ic_launcher_douyu);
        iconMap.put("cmb.pb", R.drawable.ic_launcher_cmbpb);
        iconMap.put("cn.com.cmbc.newmbank", R.drawable.ic_launcher_cmbc_newmbank);
        iconMap.put("cn.com.spdb.mobilebank.per", R.drawable.ic_launcher_spdb_mobilebank);
        iconMap.put("cn.kuwo.player", R.drawable.ic_launcher_kuwo);
        iconMap.put("cn.missfresh.application", R.drawable.ic_launcher_missfresh);
        iconMap.put("com.android.bankabc", R.drawable.ic_launcher_bankabc);
        iconMap.put("com.autonavi.minimap", R.drawable.ic_launcher_minimap);
        iconMap.put("com.baidu.BaiduMap", R.drawable.ic_launcher_baidumap);
        iconMap.put("com.baidu.homework", R.drawable.ic_launcher_homework);
        iconMap.put("com.baidu.netdisk", R.drawable.ic_launcher_netdisk);
        iconMap.put("com.baidu.searchbox", R.drawable.ic_launcher_searchbox);
        iconMap.put("com.cgbchina.xpt", R.drawable.ic_launcher_cgbchina);
        iconMap.put("com.chinamworld.bocmbci", R.drawable.ic_launcher_bocmbci);
        iconMap.put("com.chinamworld.main", R.drawable.ic_launcher_chinamworld);
        iconMap.put("com.cib.cibmb", R.drawable.ic_launcher_cibmb);
        iconMap.put("com.ct.client", R.drawable.ic_launcher_ct_client);
        iconMap.put("com.dianping.v1", R.drawable.ic_launcher_dianping);
        iconMap.put("com.douban.frodo", R.drawable.ic_launcher_douban);
        iconMap.put("com.duowan.kiwi", R.drawable.ic_launcher_kiwi);
        iconMap.put("com.ecitic.bank.mobile", R.drawable.ic_launcher_ecitic);
        iconMap.put("com.eg.android.AlipayGphone", R.drawable.ic_launcher_alipay);
        iconMap.put("com.fenbi.android.solar", R.drawable.ic_launcher_solar);
        iconMap.put("com.gotokeep.keep", R.drawable.ic_launcher_gotokeep);
        iconMap.put("com.handsgo.jiakao.android", R.drawable.ic_launcher_jiakao);
        iconMap.put("com.heyteago", R.drawable.ic_launcher_heyteago);
        iconMap.put("com.hpbr.bosszhipin", R.drawable.ic_launcher_bosszhipin);
        iconMap.put("com.huaxiaozhu.rider", R.drawable.ic_launcher_huaxiaozhu_rider);
        iconMap.put("com.hunantv.imgo.activity", R.drawable.ic_launcher_hunantv);
        iconMap.put("com.icbc", R.drawable.ic_launcher_icbc);
        iconMap.put("com.ifeng.newvideo", R.drawable.ic_launcher_newvideo);
        iconMap.put("com.ks.kaishustory", R.drawable.ic_launcher_kaishustory);
        iconMap.put("com.lietou.mishu", R.drawable.ic_launcher_lietou);
        iconMap.put("com.lingan.seeyou", R.drawable.ic_launcher_seeyou);
        iconMap.put("com.lucky.luckyclient", R.drawable.ic_launcher_luckyclient);
        iconMap.put("com.luojilab.player", R.drawable.ic_launcher_luojilab);
        iconMap.put("com.mfw.roadbook", R.drawable.ic_launcher_roadbook);
        iconMap.put("com.MobileTicket", R.drawable.ic_launcher_mobile_ticket);
        iconMap.put("com.mymoney", R.drawable.ic_launcher_mymoney);
        iconMap.put("com.netease.cloudmusic", R.drawable.ic_launcher_cloudmusic);
        iconMap.put("com.pingan.paces.ccms", R.drawable.ic_launcher_pingan_ccms);
        iconMap.put("com.pingan.papd", R.drawable.ic_launcher_pingan_papd);
        iconMap.put("com.qiyi.video", R.drawable.ic_launcher_qiyi);
        iconMap.put("com.quark.browser", R.drawable.ic_launcher_quark);
        iconMap.put("com.Qunar", R.drawable.ic_launcher_qunar);
        iconMap.put("com.qzone", R.drawable.ic_launcher_qzone);
        iconMap.put("com.sankuai.meituan.takeoutnew", R.drawable.ic_launcher_meituan_takeout);
        iconMap.put("com.sdu.didi.psnger", R.drawable.ic_launcher_didi_psnger);
        iconMap.put("com.sinyee.babybus.chants", R.drawable.ic_launcher_babybus);
        iconMap.put("com.smile.gifmaker", R.drawable.ic_launcher_gifmaker);
        iconMap.put("com.snda.wifilocating", R.drawable.ic_launcher_wifilocating);
        iconMap.put("com.sohu.sohuvideo", R.drawable.ic_launcher_sohuvideo);
        iconMap.put("com.ss.android.ugc.aweme", R.drawable.ic_launcher_ss_ugc);
        iconMap.put("com.taobao.trip", R.drawable.ic_launcher_taobao_trip);
        iconMap.put("com.tencent.map", R.drawable.ic_launcher_tencent_map);
        iconMap.put("com.tencent.mm", R.drawable.ic_launcher_wechat);
        iconMap.put("com.tencent.mobileqq", R.drawable.ic_launcher_qq);
        iconMap.put("com.tencent.mtt", R.drawable.ic_launcher_tencent_mtt);
        iconMap.put("com.tencent.news", R.drawable.ic_launcher_tencent_news);
        iconMap.put("com.tencent.qqlive", R.drawable.ic_launcher_qqlive);
        iconMap.put("com.tencent.qqmusic", R.drawable.ic_launcher_qqmusic);
        iconMap.put("com.tongcheng.android", R.drawable.ic_launcher_tongcheng);
        iconMap.put("com.ubestkid.beilehu.android", R.drawable.ic_launcher_beilehu);
        iconMap.put("com.UCMobile", R.drawable.ic_launcher_uc_mobile);
        iconMap.put("com.xiaobanlong.main", R.drawable.ic_launcher_xiaobanlong);
        iconMap.put("com.xunmeng.pinduoduo", R.drawable.ic_launcher_pinduoduo);
        iconMap.put("com.yaya.zone", R.drawable.ic_launcher_yaya_zone);
        iconMap.put("com.yinxiang", R.drawable.ic_launcher_yinxiang);
        iconMap.put("com.youdao.note", R.drawable.ic_launcher_youdao_note);
        iconMap.put("com.youku.phone", R.drawable.ic_launcher_youku);
        iconMap.put("com.yuantiku.tutor", R.drawable.ic_launcher_yuantiku);
        iconMap.put("ctrip.android.view", R.drawable.ic_launcher_ctrip);
        iconMap.put("me.ele", R.drawable.ic_launcher_me_ele);
        iconMap.put("me.ele.shopcenter", R.drawable.ic_launcher_me_ele_shopcenter);
        iconMap.put("tv.danmaku.bili", R.drawable.ic_launcher_bili);
        iconMap.put("com.sankuai.meituan", R.drawable.ic_launcher_meituan);
        iconMap.put("cn.com.sina.finance", R.drawable.ic_launcher_sina_finance);
        iconMap.put("cn.xuexi.android", R.drawable.ic_launcher_xuexi);
        iconMap.put("com.ehai", R.drawable.ic_launcher_ehai);
        iconMap.put("com.iflytek.elpmobile.smartlearning", R.drawable.ic_launcher_elpmobile_smartlearning);
        iconMap.put("com.jingdong.pdj", R.drawable.ic_launcher_jingdong_pdj);
        iconMap.put("com.openlanguage.kaiyan", R.drawable.ic_launcher_openlanguage_kaiyan);
        iconMap.put("com.peopledailychina.activity", R.drawable.ic_launcher_peopledailychina);
        iconMap.put("com.unionpay", R.drawable.ic_launcher_unionpay);
        iconMap.put("com.yumc.phsuperapp", R.drawable.ic_launcher_phsuperapp);
        iconMap.put("com.zuoyebang.airclass", R.drawable.ic_launcher_zuoyebang);
        iconMap.put("fm.qingting.qtradio", R.drawable.ic_launcher_qingting_fm);
        iconMap.put("com.yidian.xiaomi", R.drawable.ic_launcher_yidian);
        iconMap.put("com.zybang.parent", R.drawable.ic_launcher_zybang);
        iconMap.put("com.xingin.xhs", R.drawable.ic_launcher_xhs);
        iconMap.put("com.xueersi.parentsmeeting", R.drawable.ic_launcher_xueersi);
        iconMap.put("com.tencent.weread", R.drawable.ic_launcher_weread);
        iconMap.put("com.sohu.newsclient", R.drawable.ic_launcher_sohu_news);
        iconMap.put("com.szzc", R.drawable.ic_launcher_szzc);
        iconMap.put("com.taobao.idlefish", R.drawable.ic_launcher_idlefish);
        iconMap.put("com.taobao.taobao", R.drawable.ic_launcher_taobao);
        iconMap.put("com.sina.news", R.drawable.ic_launcher_sina_news);
        iconMap.put("com.qq.reader", R.drawable.ic_launcher_qq_reader);
        iconMap.put("com.netease.vopen", R.drawable.ic_launcher_vopen);
        iconMap.put("com.netease.yanxuan", R.drawable.ic_launcher_yanxuan);
        iconMap.put("com.pagoda.buy", R.drawable.ic_launcher_pagoda);
        iconMap.put("com.liulishuo.engzo", R.drawable.ic_launcher_liulishuo);
        iconMap.put("com.lucky.luckintea", R.drawable.ic_launcher_luckintea);
        iconMap.put("com.kuaiduizuoye.scan", R.drawable.ic_launcher_kuaiduizuoye);
        iconMap.put("com.kugou.android", R.drawable.ic_launcher_kugou);
        iconMap.put("com.ximalaya.ting.android", R.drawable.ic_launcher_ximalaya);
        iconMap.put("com.yek.android.kfc.activitys", R.drawable.ic_launcher_kfc);
        iconMap.put("com.wuba", R.drawable.ic_launcher_wuba);
        iconMap.put("com.fenbi.android.servant", R.drawable.ic_launcher_servant);
        iconMap.put("com.youdao.course", R.drawable.ic_launcher_youdao_course);
        iconMap.put("com.yangcong345.android.phone", R.drawable.ic_launcher_yangcong345);
        iconMap.put("com.maimemo.android.momo", R.drawable.ic_launcher_maimemo);
        iconMap.put("com.netease.newsreader.activity", R.drawable.ic_launcher_newsreader);
        iconMap.put("com.A17zuoye.mobile.homework", R.drawable.ic_launcher_a17zuoye);
        iconMap.put("com.android.dazhihui", R.drawable.ic_launcher_dazhihui);
        iconMap.put("com.cainiao.wireless", R.drawable.ic_launcher_cainiao);
        iconMap.put("com.cmbchina.ccd.pluto.cmbActivity", R.drawable.ic_launcher_cmbchina);
        iconMap.put("com.dangdang.buy2", R.drawable.ic_launcher_dangdang);
        iconMap.put("com.eastmoney.android.berlin", R.drawable.ic_launcher_eastmoney);
        iconMap.put("com.fenbi.android.gaozhong", R.drawable.ic_launcher_gaozhong);
        iconMap.put("com.hexin.plat.android", R.drawable.ic_launcher_10jqka);
        iconMap.put("com.jingdong.app.mall", R.drawable.ic_launcher_jingdong);
        iconMap.put("cc.forestapp", R.drawable.ic_launcher_forestapp);
        iconMap.put("co.runner.app", R.drawable.ic_launcher_runner);
        iconMap.put("com.alibaba.android.rimet", R.drawable.ic_launcher_rimet);
        iconMap.put("com.boohee.one", R.drawable.ic_launcher_boohee);
        iconMap.put("com.codoon.gps", R.drawable.ic_launcher_codoon);
        iconMap.put("com.eusoft.eudic", R.drawable.ic_launcher_eusoft_eudic);
        iconMap.put("com.hujiang.cctalk", R.drawable.ic_launcher_hujiang_cctalk);
        iconMap.put("com.smartisan.notes", R.drawable.ic_launcher_smartisan_notes);
        iconMap.put("com.tencent.wework", R.drawable.ic_launcher_tencent_wework);
        iconMap.put("com.wisedu.cpdaily", R.drawable.ic_launcher_wisedu_cpdaily);
        iconMap.put("com.xtuone.android.syllabus", R.drawable.ic_launcher_xtuone_syllabus);
        iconMap.put("com.yiban.app", R.drawable.ic_launcher_yiban);
        iconMap.put("zwzt.fangqiu.edu.com.zwzt", R.drawable.ic_launcher_zwzt);
        iconMap.put("com.xiaomi.youpin", R.drawable.ic_launcher_youpin);
        iconMap.put("enfc.metro", R.drawable.ic_launcher_enfc_metro);
        iconMap.put("com.umaman.laiyifen", R.drawable.ic_launcher_laiyifen);
        iconMap.put("com.tmall.wireless", R.drawable.ic_launcher_tmall);
        iconMap.put("com.ss.android.article.news", R.drawable.ic_launcher_ss_news);
        iconMap.put("com.t3go.passenger", R.drawable.ic_launcher_t3go);
        iconMap.put("com.lalamove.huolala.client", R.drawable.ic_launcher_huolala);
        iconMap.put("com.wudaokou.hippo", R.drawable.ic_launcher_hippo);
        iconMap.put("com.zhihu.android", R.drawable.ic_launcher_zhihu);
        iconMap.put("com.ximalaya.ting.kid", R.drawable.ic_launcher_ximalaya_kid);
        iconMap.put("com.mcdonalds.gma.cn", R.drawable.ic_launcher_mcdonalds);
        iconMap.put("cn.wps.moffice_eng", R.drawable.ic_launcher_moffice);
        iconMap.put("cn.yonghui.hyd", R.drawable.ic_launcher_yonghui);
        iconMap.put("com.achievo.vipshop", R.drawable.ic_launcher_vipshop);
        iconMap.put("com.xes.jazhanghui.activity", R.drawable.ic_launcher_xes_jazhanghui);
        iconMap.put("com.yitong.mbank.psbc", R.drawable.ic_launcher_mbank);
        iconMap.put("com.quickwis.shuidilist", R.drawable.ic_launcher_quickwis_shuidilist);
        iconMap.put("com.jingyao.easybike", R.drawable.ic_launcher_easybike);
        iconMap.put("com.netease.gulu", R.drawable.ic_launcher_netease_gulu);
        iconMap.put("com.iflytek.inputmethod", R.drawable.ic_launcher_iflytek);
        iconMap.put("io.moreless.tide", R.drawable.ic_launcher_moreless_tide);
        iconMap.put("com.google.android.inputmethod.pinyin", R.drawable.ic_launcher_google_pinyin);
        iconMap.put("com.jiliguala.niuwa", R.drawable.ic_launcher_jiliguala_niuwa);
        iconMap.put("io.dushu.fandengreader", R.drawable.ic_launcher_fandengreader);
        iconMap.put("com.xtc.watch", R.drawable.ic_launcher_xtc_watch);
        iconMap.put("com.wumii.android.athena", R.drawable.ic_launcher_wumii_athena);
        iconMap.put("com.shanbay.listen", R.drawable.ic_launcher_shanbay_listen);
        iconMap.put("com.shanbay.news", R.drawable.ic_launcher_shanbay_news);
        iconMap.put("com.shanbay.sentence", R.drawable.ic_launcher_shanbay_sentence);
        iconMap.put("com.sina.weibo", R.drawable.ic_launcher_weibo);
        iconMap.put("com.qb.qtranslator", R.drawable.ic_launcher_qtranslator);
        iconMap.put("com.sdu.didi.beatles", R.drawable.ic_launcher_didi_beatles);
        iconMap.put("com.microsoft.translator", R.drawable.ic_launcher_ms_translator);
        iconMap.put("com.fenbi.android.leo", R.drawable.ic_launcher_leo);
        iconMap.put("com.chaoxing.mobile", R.drawable.ic_launcher_chaoxing);
        iconMap.put("com.vipkid.app", R.drawable.ic_launcher_vipkid);
        iconMap.put("com.zhaopin.social", R.drawable.ic_launcher_zhaopin);
        iconMap.put("com.youdao.dict", R.drawable.ic_launcher_youdao_dict);
        iconMap.put("com.pcncn.jj", R.drawable.ic_launcher_pcncn);
        iconMap.put("com.bankcomm.Bankcomm", R.drawable.ic_launcher_bankcomm);
        iconMap.put("com.gaotu100.superclass", R.drawable.ic_launcher_gaotu);
        iconMap.put("com.jiongji.andriod.card", R.drawable.ic_launcher_jiongji);
        iconMap.put("com.tencent.wemeet.app", R.drawable.ic_launcher_tencent_wemeet);
        iconMap.put("com.tencent.androidqqmail", R.drawable.ic_launcher_qq_email);
        iconMap.put("com.microsoft.office.outlook", R.drawable.ic_launcher_outlook);
        iconMap.put("com.app.shanghai.metro", R.drawable.ic_launcher_shanghai_metro);
        iconMap.put("com.microsoft.bing", R.drawable.ic_launcher_bing);
        iconMap.put("com.free_ride.yiwei", R.drawable.ic_launcher_free_ride);
        iconMap.put("com.jd.app.reader", R.drawable.ic_launcher_jd_reader);
        iconMap.put("cn.dxy.medicinehelper", R.drawable.ic_launcher_medicinehelper);
        iconMap.put("com.gamestar.perfectpiano", R.drawable.ic_launcher_perfect_piano);
        iconMap.put("cn.eeo.classin", R.drawable.ic_launcher_eeo_classin);
        iconMap.put("com.tencent.qqpim", R.drawable.ic_launcher_tencent_qqpim);
        iconMap.put("com.pbjwhd.yingyu", R.drawable.ic_launcher_arivoc_kouyu);
        iconMap.put("cn.zhiyin", R.drawable.ic_launcher_zhiyin);
        iconMap.put("com.xiaomi.smarthome", R.drawable.ic_launcher_xiaomi_smarthome);
        iconMap.put("com.suirui.zhumu", R.drawable.ic_launcher_suirui_zhumu);
        iconMap.put("com.sinovatech.unicom.ui", R.drawable.ic_launcher_sinovatech_unicom);
        iconMap.put("com.szlanyou.iov", R.drawable.ic_launcher_szlanyou_iov);
        iconMap.put("com.xiaomi.hm.health", R.drawable.ic_launcher_xiaomi_health);
        iconMap.put("com.xiaomi.wearable", R.drawable.ic_launcher_xiaomi_wearable);
        iconMap.put("csii.com.qny", R.drawable.ic_launcher_csii_qny);
        iconMap.put("az.studio.gkztc", R.drawable.ic_launcher_az_studio_gkztc);
        iconMap.put("cn.com.langeasy.LangEasyLexis", R.drawable.ic_launcher_langeasy_langeasylexis);
        iconMap.put("com.alicloud.databox", R.drawable.ic_launcher_alicloud_databox);
        iconMap.put("com.bose.bosemusic.china", R.drawable.ic_launcher_bosemusic_china);
        iconMap.put("com.clover.daysmatter", R.drawable.ic_launcher_clover_daysmatter);
        iconMap.put("com.cn21.ecloud", R.drawable.ic_launcher_cn21_ecloud);
        iconMap.put("com.dedao.juvenile", R.drawable.ic_launcher_dedao_juvenile);
        iconMap.put("com.duia.duiaapp", R.drawable.ic_launcher_duia_duiaapp);
        iconMap.put("com.duokan.reader", R.drawable.ic_launcher_duokan_reader);
        iconMap.put("com.haokebang.learning", R.drawable.ic_launcher_haokebang_learning);
        iconMap.put("com.hoge.android.xuzhou", R.drawable.ic_launcher_hoge_xuzhou);
        iconMap.put("com.huami.watch.hmwatchmanager", R.drawable.ic_launcher_huami_watch);
        iconMap.put("com.kingsoft", R.drawable.ic_launcher_kingsoft);
        iconMap.put("com.mistong.ewt360", R.drawable.ic_launcher_mistong_ewt360);
        iconMap.put("com.moocxuetang", R.drawable.ic_launcher_moocxuetang);
        iconMap.put("com.moyun365.android.gkbiologytong", R.drawable.ic_launcher_moyun365_gkbiologytong);
        iconMap.put("com.moyun365.android.gkchemistrytong", R.drawable.ic_launcher_moyun365_gkchemistrytong);
        iconMap.put("com.moyun365.android.gkenglishtong", R.drawable.ic_launcher_moyun365_gkenglishtong);
        iconMap.put("com.moyun365.android.gkgeogtong", R.drawable.ic_launcher_moyun365_gkgeogtong);
        iconMap.put("com.moyun365.android.gkhistorytong", R.drawable.ic_launcher_moyun365_gkhistorytong);
        iconMap.put("com.moyun365.android.gkmathtong", R.drawable.ic_launcher_moyun365_gkmathtong);
        iconMap.put("com.moyun365.android.gkphysicaltong", R.drawable.ic_launcher_moyun365_gkphysicaltong);
        iconMap.put("com.moyun365.android.gkpoliticstong", R.drawable.ic_launcher_moyun365_gkpoliticstong);
        iconMap.put("com.moyun365.android.gkyuwentong", R.drawable.ic_launcher_moyun365_gkyuwentong);
        iconMap.put("com.mygolbs.mybus", R.drawable.ic_launcher_mygolbs_mybus);
        iconMap.put("com.PEP.biaori", R.drawable.ic_launcher_pep_biaori);
        iconMap.put("com.poooli.printer", R.drawable.ic_launcher_poooli_printer);
        iconMap.put("com.qihoo.contents", R.drawable.ic_launcher_qihoo_contents);
        iconMap.put("com.qq.qcloud", R.drawable.ic_launcher_qq_qcloud);
        iconMap.put("com.tencent.qqlite", R.drawable.ic_launcher_tencent_qqlite);
        iconMap.put("com.uzero.baimiao", R.drawable.ic_launcher_uzero_baimiao);
        iconMap.put("com.videogo", R.drawable.ic_launcher_videogo);
        iconMap.put("com.weico.international", R.drawable.ic_launcher_weico_international);
        iconMap.put("com.xuetangx.ykt", R.drawable.ic_launcher_xuetangx_ykt);
        iconMap.put("mark.via", R.drawable.ic_launcher_mark_via);
        iconMap.put("net.evecom.android.mztapp", R.drawable.ic_launcher_evecom_mztapp);
        iconMap.put("cn.caocaokeji.user", R.drawable.ic_launcher_caocaokeji_user);
        iconMap.put("cn.dictcn.android.digitize.swg_xdhycd_21004", R.drawable.ic_launcher_dict_swg_xdhycd);
        iconMap.put("cn.missevan", R.drawable.ic_launcher_cn_missevan);
        iconMap.put("com.bwton.tjmetro", R.drawable.ic_launcher_bwton_tjmetro);
        iconMap.put("com.caict.xingchengka", R.drawable.ic_launcher_caict_xingchengka);
        iconMap.put("com.chinarainbow.tft", R.drawable.ic_launcher_chinarainbow_tft);
        iconMap.put("com.greenpoint.android.mc10086.activity", R.drawable.ic_launcher_greenpoint_mc10086);
        iconMap.put("com.hicorenational.antifraud", R.drawable.ic_launcher_hicorenational_antifraud);
        iconMap.put("com.midea.vm.washer", R.drawable.ic_launcher_midea_vm_washer);
        iconMap.put("com.tencent.edu", R.drawable.ic_launcher_tencent_edu);
        iconMap.put("com.tianlutech.ebus", R.drawable.ic_launcher_tianlutech_ebus);
        iconMap.put("com.unnoo.quan", R.drawable.ic_launcher_unnoo_quan);
        iconMap.put("com.wondersgroup.hs.healthcloud.patient", R.drawable.ic_launcher_wondersgroup_hs_healthcloud_patient);
        iconMap.put("com.ygkj.chelaile.standard", R.drawable.ic_launcher_ygkj_chelaile_standard);
        iconMap.put("com.yunxiao.haofenshu", R.drawable.ic_launcher_yunxiao_haofenshu);
        iconMap.put("mobi.w3studio.apps.android.shsmy.phone", R.drawable.ic_launcher_w3studio_shsmy);
        iconMap.put("cmccwm.mobilemusic", R.drawable.ic_launcher_cmccwm_mobilemusic);
        iconMap.put("cn.com.chsi.chsiapp", R.drawable.ic_launcher_chsiapp);
        iconMap.put("cn.paperang.mm", R.drawable.ic_launcher_paperang_mm);
        iconMap.put("com.bankofbeijing.mobilebanking", R.drawable.ic_launcher_bankofbeijing);
        iconMap.put("com.cebbank.mobile.cemb", R.drawable.ic_launcher_cebbank);
        iconMap.put("com.chebada", R.drawable.ic_launcher_chebada);
        iconMap.put("com.chinasofti.shanghaihuateng.metroapp", R.drawable.ic_launcher_shanghaihuateng);
        iconMap.put("com.cngames.weiqi_shaoer_mobile", R.drawable.ic_launcher_weiqi_shaoer);
        iconMap.put("com.fxicrazy.sjml", R.drawable.ic_launcher_fxicrazy_sjml);
        iconMap.put("com.hjwordgames", R.drawable.ic_launcher_hjwordgames);
        iconMap.put("com.huawei.health", R.drawable.ic_launcher_huawei_health);
        iconMap.put("com.hxb.mobile.client", R.drawable.ic_launcher_hxb);
        iconMap.put("com.lltskb.lltskb", R.drawable.ic_launcher_lltskb);
        iconMap.put("com.mojitec.mojidict", R.drawable.ic_launcher_mojidict);
        iconMap.put("com.newcapec.mobile.ncp", R.drawable.ic_launcher_newcapec_ncp);
        iconMap.put("com.nngdjt.app", R.drawable.ic_launcher_nngdjt);
        iconMap.put("com.sankuai.meituan.dispatch.crowdsource", R.drawable.ic_launcher_meituan_dispatch);
        iconMap.put("com.shark.jizhang", R.drawable.ic_launcher_shark_jizhang);
        iconMap.put("com.shensz.student", R.drawable.ic_launcher_shensz_student);
        iconMap.put("com.tencent.tim", R.drawable.ic_launcher_tencent_tim);
        iconMap.put("com.tmri.app.main", R.drawable.ic_launcher_tmri);
        iconMap.put("vz.com", R.drawable.ic_launcher_vz);
        iconMap.put("cn.com.open.mooc", R.drawable.ic_launcher_open_mooc);
        iconMap.put("cn.com.shbank.mper", R.drawable.ic_launcher_shbank_mper);
        iconMap.put("cn.com.yunma.school.app", R.drawable.ic_launcher_yunma_school);
        iconMap.put("cn.ninebot.ninebot", R.drawable.ic_launcher_ninebot);
        iconMap.put("cn.ticktick.task", R.drawable.ic_launcher_ticktick);
        iconMap.put("cn.xdf.lespeaking", R.drawable.ic_launcher_xdf_lespeaking);
        iconMap.put("cn.xdf.woxue.student", R.drawable.ic_launcher_xdf_woxue_student);
        iconMap.put("com.able.wisdomtree", R.drawable.ic_launcher_able_wisdomtree);
        iconMap.put("com.bwton.msx.cqb", R.drawable.ic_launcher_bwton_msx_cqb);
        iconMap.put("com.bytedance.ep.android", R.drawable.ic_launcher_bytedance_ep);
        iconMap.put("com.cliff", R.drawable.ic_launcher_cliff);
        iconMap.put("com.cmcc.numberportable", R.drawable.ic_launcher_cmcc_numberportable);
        iconMap.put("com.digitalchina.mobile.dfhfz1", R.drawable.ic_launcher_digitalchina_dfhfz1);
        iconMap.put("com.dsm.secondlock", R.drawable.ic_launcher_dsm_secondlock);
        iconMap.put("com.duorong.smarttool", R.drawable.ic_launcher_duorong_smarttool);
        iconMap.put("com.edu24ol.newclass", R.drawable.ic_launcher_edu24ol_newclass);
        iconMap.put("com.foxconn.iportalandroid", R.drawable.ic_launcher_foxconn_iportalandroid);
        iconMap.put("com.fz.enjoyplayer", R.drawable.ic_launcher_fz_enjoyplayer);
        iconMap.put("com.gumi.spokenenglish", R.drawable.ic_launcher_gumi_spokenenglish);
        iconMap.put("com.haier.uhome.washer", R.drawable.ic_launcher_haier_uhome_washer);
        iconMap.put("com.haixue.app.android.HaixueAcademy.h4", R.drawable.ic_launcher_haixue_haixueacademy);
        iconMap.put("com.izaodao.ms", R.drawable.ic_launcher_izaodao_ms);
        iconMap.put("com.jincheng.supercaculator", R.drawable.ic_launcher_jincheng_supercaculator);
        iconMap.put("com.jxedt", R.drawable.ic_launcher_jxedt);
        iconMap.put("com.jzzs.ParentsHelper", R.drawable.ic_launcher_jzzs_parents_helper);
        iconMap.put("com.kingosoft.activity_kb_common", R.drawable.ic_launcher_kingosoft_kb);
        iconMap.put("com.longshine.wisdomcode", R.drawable.ic_launcher_longshine_wisdomcode);
        iconMap.put("com.mobvoi.baiding", R.drawable.ic_launcher_mobvoi_baiding);
        iconMap.put("com.mosoink.teach", R.drawable.ic_launcher_mosoink_teach);
        iconMap.put("com.nsmetro.shengjingtong", R.drawable.ic_launcher_nsmetro_shengjingtong);
        iconMap.put("com.print.suittwo", R.drawable.ic_launcher_print_suittwo);
        iconMap.put("com.record.memo", R.drawable.ic_launcher_record_memo);
        iconMap.put("com.sankuai.meituan.dispatch.homebrew", R.drawable.ic_launcher_sankuai_homebrew);
        iconMap.put("com.sprite.foreigners", R.drawable.ic_launcher_sprite_foreigners);
        iconMap.put("com.ss.android.lark", R.drawable.ic_launcher_ss_lark);
        iconMap.put("com.tencent.upup", R.drawable.ic_launcher_tencent_upup);
        iconMap.put("com.txmpay.csewallet", R.drawable.ic_launcher_txmpay_csewallet);
        iconMap.put("com.wuba.zhuanzhuan", R.drawable.ic_launcher_wuba_zhuanzhuan);
        iconMap.put("com.wyzwedu.www.baoxuexiapp", R.drawable.ic_launcher_wyzwedu_baoxuexiapp);
        iconMap.put("com.yikaobang.yixue", R.drawable.ic_launcher_yikaobang_yixue);
        iconMap.put("com.yqxue.yqxue", R.drawable.ic_launcher_yqxue);
        iconMap.put("com.zhumaonline.exercise", R.drawable.ic_launcher_zhumaonline_exercise);
        iconMap.put("com.zjkccb.mbank", R.drawable.ic_launcher_zjkccb_mbank);
        iconMap.put("com.zjwh.android_wh_physicalfitness", R.drawable.ic_launcher_zjwh_android_wh_physicalfitness);
        iconMap.put("cc.septnet.student", R.drawable.ic_launcher_septnet_student);
        iconMap.put("cn.xdf.roombox.app", R.drawable.ic_launcher_xdf_roombox);
        iconMap.put("com.baicizhan.ireading", R.drawable.ic_launcher_baicizhan_ireading);
        iconMap.put("com.baidu.wenku", R.drawable.ic_launcher_baidu_wenku);
        iconMap.put("com.bwton.msx.czb", R.drawable.ic_launcher_bwton_msx_czb);
        iconMap.put("com.cleanmaster.mguard_cn", R.drawable.ic_launcher_cleanmaster_mguard_cn);
        iconMap.put("com.dragon.read", R.drawable.ic_launcher_dragon_read);
        iconMap.put("com.ets100.pupil", R.drawable.ic_launcher_ets100_pupil);
        iconMap.put("com.example.android_ksbao_stsq", R.drawable.ic_launcher_ksbao_stsq);
        iconMap.put("com.huatu.handheld_huatu", R.drawable.ic_launcher_handheld_huatu);
        iconMap.put("com.iflytek.oshall.ahzwfw", R.drawable.ic_launcher_iflytek_oshall_ahzwfw);
        iconMap.put("com.jd.jrapp", R.drawable.ic_launcher_jd_jrapp);
        iconMap.put("com.jingcai.apps.qualitydev", R.drawable.ic_launcher_jingcai_apps_qualitydev);
        iconMap.put("com.moji.mjweather", R.drawable.ic_launcher_moji_mjweather);
        iconMap.put("com.netease.edu.study", R.drawable.ic_launcher_netease_edu_study);
        iconMap.put("com.offcn.android.offcn", R.drawable.ic_launcher_offcn);
        iconMap.put("com.qingqikeji.blackhorse.passenger", R.drawable.ic_launcher_qingqikeji_blackhorse_passenger);
        iconMap.put("com.sainti.eduread", R.drawable.ic_launcher_sainti_eduread);
        iconMap.put("com.sankuai.movie", R.drawable.ic_launcher_sankuai_movie);
        iconMap.put("com.sflep.course", R.drawable.ic_launcher_sflep_course);
        iconMap.put("com.shizhuang.duapp", R.drawable.ic_launcher_shizhuang_duapp);
        iconMap.put("com.sunland.app", R.drawable.ic_launcher_sunland_app);
        iconMap.put("com.tal.tiku", R.drawable.ic_launcher_tal_tiku);
        iconMap.put("com.taobao.litetao", R.drawable.ic_launcher_taobao_litetao);
        iconMap.put("com.up366.mobile", R.drawable.ic_launcher_up366_mobile);
        iconMap.put("com.watiku", R.drawable.ic_launcher_watiku);
        iconMap.put("com.woapp.hebei", R.drawable.ic_launcher_woapp_hebei);
        iconMap.put("com.xt.retouch", R.drawable.ic_launcher_xt_retouch);
        iconMap.put("com.yunmai.scale", R.drawable.ic_launcher_yunmai_scale);
        iconMap.put("edu.www.qsxt", R.drawable.ic_launcher_edu_qsxt);
        iconMap.put("net.csdn.csdnplus", R.drawable.ic_launcher_csdn_csdnplus);
        iconMap.put("org.xinkb.blackboard.android", R.drawable.ic_launcher_xinkb_blackboard);
        iconMap.put("cn.dictcn.android.digitize.swg_xhzd_21003", R.drawable.ic_launcher_xhzd);
        iconMap.put("cn.samsclub.app", R.drawable.ic_launcher_samsclub);
        iconMap.put("com.bmcc.ms.ui", R.drawable.ic_launcher_bmcc_ms);
        iconMap.put("com.cctv.yangshipin.app.androidp", R.drawable.ic_launcher_cctv_yangshipin);
        iconMap.put("com.chinese.dictionary", R.drawable.ic_launcher_chinese_dictionary);
        iconMap.put("com.examw.main.chaosw", R.drawable.ic_launcher_examw_chaosw);
        iconMap.put("com.intsig.camscanner", R.drawable.ic_launcher_intsig_camscanner);
        iconMap.put("com.iyuba.ted", R.drawable.ic_launcher_iyuba_ted);
        iconMap.put("com.kehan.lab", R.drawable.ic_launcher_kehan_lab);
        iconMap.put("com.klcxkj.zqxy", R.drawable.ic_launcher_klcxkj_zqxy);
        iconMap.put("com.liulishuo.vira", R.drawable.ic_launcher_liulishuo_vira);
        iconMap.put("com.luqiao.xmmetro", R.drawable.ic_launcher_luqiao_xmmetro);
        iconMap.put("com.offcn.stuservice", R.drawable.ic_launcher_offcn_stuservice);
        iconMap.put("com.pantum.mobileprint", R.drawable.ic_launcher_pantum_mobileprint);
        iconMap.put("com.taobao.live", R.drawable.ic_launcher_taobao_live);
        iconMap.put("com.towords", R.drawable.ic_launcher_towords);
        iconMap.put("com.vson.lexie", R.drawable.ic_launcher_vson_lexie);
        iconMap.put("com.webank.wemoney", R.drawable.ic_launcher_webank_wemoney);
        iconMap.put("com.xiaomi.mimobile", R.drawable.ic_launcher_xiaomi_mimobile);
        iconMap.put("com.xnsystem.schoolsystem", R.drawable.ic_launcher_xnsystem_schoolsystem);
        iconMap.put("com.zhl.jjyy.aphone", R.drawable.ic_launcher_zhl_jjyy_aphone);
        iconMap.put("com.zjy.ykt", R.drawable.ic_launcher_zjy_ykt);
        iconMap.put("me.ele.crowdsource", R.drawable.ic_launcher_me_ele_crowdsource);
        // Maps to the same drawable as an earlier key. Values in the map do not need to be unique.
        iconMap.put("com.iflytek.inputmethod.gionee", R.drawable.ic_launcher_iflytek);
        iconMap.put("com.qianyan2.ting.en", R.drawable.ic_launcher_qianyan2_ting);
        iconMap.put("com.eusoft.ting.fr", R.drawable.ic_launcher_eusoft_ting_fr);
        iconMap.put("com.eusoft.ting.en", R.drawable.ic_launcher_eusoft_ting_en);
        iconMap.put("com.chivox.student.chivoxonline", R.drawable.ic_launcher_chivox_student);
        iconMap.put("com.ets100.secondary", R.drawable.ic_launcher_ets100_secondary);
        iconMap.put("com.fifedu.tsdx", R.drawable.ic_launcher_fifedu_tsdx);
        iconMap.put("com.fivehundredpx.viewer.main", R.drawable.ic_launcher_fivehundredpx);
        iconMap.put("com.heytap.health", R.drawable.ic_launcher_heytap_health);
        iconMap.put("com.hujiang.hjclass", R.drawable.ic_launcher_hujiang_hjclass);
        iconMap.put("com.ishowedu.peiyin", R.drawable.ic_launcher_ishowedu_peiyin);
        iconMap.put("com.quyin.mprinter", R.drawable.ic_launcher_quyin_mprinter);
        iconMap.put("cn.dictcn.android.digitize.wys_lwddgjyycd_8027", R.drawable.ic_launcher_dictcn_lwddgjyycd);
        iconMap.put("com.amazon.kindlefc", R.drawable.ic_launcher_amazon_kindlefc);
        iconMap.put("com.bwton.msx.tyb", R.drawable.ic_launcher_bwton_msx_tyb);
        iconMap.put("com.cdel.zikao365.gckh", R.drawable.ic_launcher_cdel_zikao365_gckh);
        iconMap.put("com.dlxx.mam.Internal", R.drawable.ic_launcher_dlxx_mam);
        iconMap.put("com.douguo.recipe", R.drawable.ic_launcher_douguo_recipe);
        iconMap.put("com.farplace.qingzhuo", R.drawable.ic_launcher_farplace_qingzhuo);
        iconMap.put("com.kk.dict", R.drawable.ic_launcher_kk_dict);
        iconMap.put("com.koolearn.android", R.drawable.ic_launcher_koolearn_android);
        iconMap.put("com.lty.zuogongjiao.app", R.drawable.ic_launcher_lty_zuogongjiao);
        iconMap.put("com.teslamotors.tesla", R.drawable.ic_launcher_teslamotors_tesla);
        iconMap.put("com.xbxxhz.box", R.drawable.ic_launcher_xbxxhz_box);
        iconMap.put("com.xiangguo.ListWord", R.drawable.ic_launcher_xiangguo_listword);
        iconMap.put("com.baidu.dict", R.drawable.ic_launcher_baidu_dict);
        iconMap.put("com.csii.gdnx.mobilebank", R.drawable.ic_launcher_csii_gdnx_mobilebank);
        iconMap.put("com.dandelion.routine", R.drawable.ic_launcher_dandelion_routine);
        iconMap.put("com.garmin.android.apps.connectmobile", R.drawable.ic_launcher_garmin_connectmobile);
        iconMap.put("com.ihygeia.shzs", R.drawable.ic_launcher_ihygeia_shzs);
        iconMap.put("com.jinxin.namibox", R.drawable.ic_launcher_jinxin_namibox);
        iconMap.put("com.lecai", R.drawable.ic_launcher_lecai);
        iconMap.put("com.stonecutter.faceteng", R.drawable.ic_launcher_stonecutter_faceteng);
        iconMap.put("com.wanxiangsiwei.beisu", R.drawable.ic_launcher_wanxiangsiwei_beisu);
        iconMap.put("com.youdao.wisdom", R.drawable.ic_launcher_youdao_wisdom);
        iconMap.put("com.zhaoqi.longEasyPolice", R.drawable.ic_launcher_zhaoqi_longeasypolice);
        iconMap.put("com.zhibo.edu", R.drawable.ic_launcher_zhibo_edu);
        iconMap.put("seekrtech.sleep", R.drawable.ic_launcher_seekrtech_sleep);
    }

    /**
     * Final, so the list object stays the same across worker re-creation. Each DownloadWorker
     * built by initDownloadWorker receives this exact list.
     */
    public final ArrayList<TaskInfo> downloadQueue = new ArrayList<TaskInfo>();
    /**
     * Final for the same reason. Each InstallWorker built by initInstallWorker receives this list.
     */
    public final ArrayList<InstallTask> installQueue = new ArrayList<InstallTask>();

    /**
     * Callback for install, remove, replace and change events that carry a package name.
     */
    public interface PackageListener
    {
        /**
         * action is the raw broadcast action string, for example Intent.ACTION_PACKAGE_REMOVED.
         * Callers can compare it against the Intent constants.
         */
        void onPackageChanged(String packageName, String action);
    }

    /**
     * Callback fired for every download broadcast, including the final one.
     */
    public interface ProgressListener
    {
        /**
         * progress is the broadcast's raw value, or 0 when the extra is absent; 2000 marks the
         * finished case. id is -1 when the broadcast carries no id.
         */
        void onProgress(long id, int progress, String packageName);
    }

    /**
     * Callback with no arguments, fired on every change reported to contentObserver.
     */
    public interface DataListener
    {
        /**
         * Carries no URI or row, so a listener has to reload whatever data it shows.
         */
        void onDataChanged();
    }

    /**
     * Kept free of duplicates and null entries by addProgressListener. Notified in insertion
     * order.
     */
    public ArrayList<ProgressListener> progressListeners = new ArrayList<ProgressListener>();
    /**
     * Filled by addPackageListener and iterated by packageReceiver.
     */
    public ArrayList<PackageListener> packageListeners = new ArrayList<PackageListener>();
    /**
     * Filled by addDataListener and iterated by contentObserver.
     */
    public ArrayList<DataListener> dataListeners = new ArrayList<DataListener>();

    /**
     * Returns the instance stored by onCreate, or null if onCreate has not run yet.
     */
    public static MarketApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        // The base class setup runs first, before the static references are published.
        super.onCreate();
        // Published right after super.onCreate, so code that runs later in this process can call
        // getInstance.
        instance = this;
        appContext = this;

        // Calendar.getInstance starts from the current moment in the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        // The year, month and day are set to fixed values, while the remaining fields keep the
        // current time.
        calendar.set(Calendar.YEAR, 2022);
        // Hour, minute, second and millisecond are never set, so they keep the values of the
        // moment of launch, and startTime differs from run to run by the time of day.
        calendar.set(Calendar.MONTH, Calendar.JULY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // getTimeInMillis recomputes the fields, so the value is the fixed day combined with
        // today's clock time.
        startTime = calendar.getTimeInMillis();

        // Runs before any code in this method that might read preferences through PrefStore.
        PrefStore.init(this, "f21proMarket");

        // This cast assumes the system returns an InputMethodManager for INPUT_METHOD_SERVICE.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    /**
     * A null listener is ignored. contains uses equals, so adding the same listener twice leaves a
     * single entry; for example, two calls with listener L still give a list of one.
     */
    public void addProgressListener(ProgressListener progressListener)
    {
        if (progressListener == null)
            return;
        if (!progressListeners.contains(progressListener))
            progressListeners.add(progressListener);
    }

    /**
     * A null listener or one that was never added leaves the list unchanged. Otherwise the single
     * stored entry is removed.
     */
    public void removeProgressListener(ProgressListener progressListener)
    {
        if (progressListener == null)
            return;
        if (progressListeners.contains(progressListener))
            progressListeners.remove(progressListener);
    }

    /**
     * Same rules as addProgressListener: null is ignored and duplicates by equals are skipped.
     */
    public void addDataListener(DataListener dataListener)
    {
        if (dataListener == null)
            return;
        if (!dataListeners.contains(dataListener))
            dataListeners.add(dataListener);
    }

    /**
     * Null is ignored and absent listeners leave the list unchanged. Call this when a listener's
     * owner goes away, or notifications will keep reaching it.
     */
    public void removeDataListener(DataListener dataListener)
    {
        if (dataListener == null)
            return;
        if (dataListeners.contains(dataListener))
            dataListeners.remove(dataListener);
    }

    /**
     * Null is ignored and an equal listener is added only once.
     */
    public void addPackageListener(PackageListener packageListener)
    {
        if (packageListener == null)
            return;
        if (!packageListeners.contains(packageListener))
            packageListeners.add(packageListener);
    }

    /**
     * Null is ignored. The contains check means remove runs only for a listener that is present.
     */
    public void removePackageListener(PackageListener packageListener)
    {
        if (packageListener == null)
            return;
        if (packageListeners.contains(packageListener))
            packageListeners.remove(packageListener);
    }

    /**
     * Handles system package broadcasts. Only broadcasts whose data URI yields a package name
     * reach the listeners.
     */
    public final BroadcastReceiver packageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i(TAG, "packages receiver");
            // The action is read before the intent null check below, and it is only used for
            // logging and for the listener callbacks.
            String action = intent.getAction();
            final String packageName;
            // Package broadcasts carry a URI of the form "package:<name>". Its scheme-specific
            // part is the bare package name, for example "package:x.y" gives "x.y".
            if (intent != null && intent.getData() != null)
                packageName = intent.getData().getSchemeSpecificPart();
            else
                packageName = null;

            // Without a package name nothing is reloaded or cancelled, and no listener is called.
            if (packageName == null)
                return;
            Log.i(TAG, "packages receiver: " + packageName + ", action: " + action);
            // Reloads first so that listeners called below already see the updated
            // installedPackageMap.
            reloadInstalledPackages();
            // Stops any download for this package, whichever action was received, including add,
            // remove and replace.
            prepareDataViewModel.cancelDownload(packageName);
            // Drops the package's task from downloadTaskMap and downloadTasks, if there is one.
            removePackage(packageName);
            // Listeners run on the thread that delivers the broadcast. Adding or removing a
            // listener from inside the callback changes the list while it is being iterated.
            for (PackageListener packageListener : packageListeners)
                packageListener.onPackageChanged(packageName, action);
        }
    };

    /**
     * Registers packageReceiver with the system. prepareDataViewModel must already be set, because
     * the first matching broadcast uses it.
     */
    public void registerPackageReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_INSTALL_PACKAGE);
        // Package broadcasts carry a "package:" data URI. An IntentFilter that declares no data
        // scheme does not match intents that have data, so without this line none of the actions
        // above would be delivered.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    /**
     * unregisterReceiver throws if the receiver is not registered. The catch prints the stack
     * trace and returns, so calling this twice or before registering does not propagate an error.
     */
    public void unregisterPackageReceiver()
    {
        try
        {
            unregisterReceiver(packageReceiver);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Receives the in-app "downloading" broadcasts. Each one carries progress, id and packageName
     * extras, with defaults of 0, -1 and null when an extra is missing.
     */
    public final BroadcastReceiver downloadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int progress = intent.getIntExtra("progress", 0);
            long id = intent.getLongExtra("id", -1L);
            String packageName = intent.getStringExtra("packageName");

            // 2000 marks a finished download
            if (progress == 2000)
            {
                // A finished download removes the task, so later broadcasts for that package find
                // no task in downloadTaskMap.
                removePackage(packageName);
            }
            else
            {
                // A packageName that has no task, including null, is skipped here, but the
                // listeners below are still called.
                DownloadTask task = downloadTaskMap.get(packageName);
                if (task != null)
                {
                    // Stores the latest raw value. Values arrive in broadcast order, so an earlier
                    // value delivered later would overwrite a newer one.
                    task.progress = progress;
                }
            }

            // Every broadcast, finished or not, is forwarded unchanged, so listeners must
            // recognise 2000 themselves.
            for (ProgressListener progressListener : progressListeners)
                progressListener.onProgress(id, progress, packageName);
        }
    };

    /**
     * The action string must match the one used by the code that sends the local broadcasts.
     * Broadcasts sent with a different action never reach downloadReceiver.
     */
    public void registerDownloadReceiver()
    {
        IntentFilter filter = new IntentFilter("com.sellevia.promarket.downloading");
        // This receiver is registered through LocalBroadcastManager, not Context.registerReceiver, so its removal has
        // to go through LocalBroadcastManager as well, which is what unregisterDownloadReceiver does.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }

    /**
     * Any exception from LocalBroadcastManager is printed and not rethrown.
     */
    public void unregisterDownloadReceiver()
    {
        try
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Its Handler is created during construction of the Application, on the main thread, so
     * onChange is delivered on the main looper.
     */
    public ContentObserver contentObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange)
        {
            // The superclass call comes first. selfChange is not used to filter the notification.
            super.onChange(selfChange);

            // Each registered DataListener is called once per change notification, in list order.
            for (DataListener dataListener : dataListeners)
            {
                dataListener.onDataChanged();
            }
        }
    };

    /**
     * Watches AppPermissionDao.CONTENT_URI only when MarketUtils.isGuardBuild returns true. With
     * notifyForDescendants set to true, a change to any URI under it also triggers onChange.
     */
    public void registerObserver()
    {
        if (MarketUtils.isGuardBuild(appContext))
            getContentResolver().registerContentObserver(AppPermissionDao.CONTENT_URI, true, contentObserver);
    }

    /**
     * Uses the same isGuardBuild check as registerObserver, so in builds where that check is false
     * this does nothing, matching the registration that never happened.
     */
    public void unregisterObserver()
    {
        if (MarketUtils.isGuardBuild(appContext))
        {
            try
            {
                // Exceptions thrown by unregisterContentObserver are printed and not rethrown.
                getContentResolver().unregisterContentObserver(contentObserver);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Replaces installedPackages with a new list and rebuilds installedPackageMap from it. If two
     * items share a package name, the later one overwrites the earlier one in the map.
     */
    public void reloadInstalledPackages()
    {
        // Whatever MarketUtils.getUserInstalledApps returns is iterated directly below, so a null
        // return would fail on the loop.
        installedPackages = MarketUtils.getUserInstalledApps(this);

        // Clearing before refilling removes entries for packages that no longer appear in the new
        // list.
        installedPackageMap.clear();

        for (AppItem appItem : installedPackages)
        {
            installedPackageMap.put(appItem.getPackageName(), appItem);
        }
    }

    /**
     * Removes the task for packageName only when downloadTaskMap contains the key. For example,
     * with map {a, b} and list [a, b], removePackage("b") leaves map {a} and list [a]. A package
     * present in the list but not in the map is left untouched.
     */
    public void removePackage(String packageName)
    {
        if (downloadTaskMap.containsKey(packageName))
        {
            downloadTaskMap.remove(packageName);
            // Only the first matching list entry is removed. The method returns right after, so
            // the index shift caused by remove never affects the loop.
            for (int index = 0; index < downloadTasks.size(); index++)
            {
                // packageName is the receiver of equals, so a task whose downloadInfo package is
                // null is simply treated as a non-match.
                if (packageName.equals(downloadTasks.get(index).downloadInfo.getAppPackage()))
                {
                    downloadTasks.remove(index);
                    return;
                }
            }
        }
    }

    /**
     * Builds a new Configuration from workerFactory on each call; workerFactory has to be assigned
     * before this is first called for the result to carry it.
     */
    @Override
    public Configuration getWorkManagerConfiguration()
    {
        Configuration.Builder builder = new Configuration.Builder();
        builder.setWorkerFactory(workerFactory);
        return builder.build();
    }

    /**
     * Creates a new InstallWorker over installQueue and mainHandler. It does not quit a worker
     * already stored in installWorker; releaseInstallWorker is the method that does that.
     */
    public void initInstallWorker(Context ctx)
    {
        installWorker = new InstallWorker(ctx, mainHandler, installQueue, "Market.Install.Worker");
    }

    /**
     * Creates a new DownloadWorker over downloadQueue and mainHandler, overwriting any previous
     * reference without quitting it.
     */
    public void initDownloadWorker(Context ctx)
    {
        downloadWorker = new DownloadWorker(ctx, mainHandler, downloadQueue, "Market.Download.Worker");
    }

    /**
     * Quits the worker and clears the field, so a second call does nothing. A later
     * initDownloadWorker builds a fresh worker that reuses the same downloadQueue.
     */
    public void releaseDownloadWorker()
    {
        if (downloadWorker != null)
        {
            downloadWorker.quit();
            downloadWorker = null;
        }
    }

    /**
     * Quits the worker and clears the field, so a second call finds null and returns. installQueue
     * keeps its contents for the next worker.
     */
    public void releaseInstallWorker()
    {
        if (installWorker != null)
        {
            installWorker.quit();
            installWorker = null;
        }
    }
}

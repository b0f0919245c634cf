/*
 * Finds which package names from a fixed list of messaging apps are installed and reports them to
 * a listener. loadInstalled starts a worker thread that checks each name with the package manager
 * and builds a bean for each installed package. The finished list is then posted through a handler
 * made when this object was created. The listener therefore runs on the thread that constructed
 * the scanner, and that thread must have a looper.
 */
package com.us.idc.messenger.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.us.idc.messenger.utils.UninstallAppBean;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class InstalledMessengerScanner implements AppCallbacks {
    /**
     * Made with the no-argument constructor, so it is tied to the looper of the thread that builds
     * this scanner.
     */
    private Handler mainHandler = new Handler();

    /**
     * Names are checked in array order and matched as whole package names; the result keeps this
     * order for the entries that are installed.
     */
    private final static String[] messengerPackages = new String[]{
            "om.google.android.apps.fireball", "im.allo", "com.google.android.apps.tachyon", "om.glidetalk.glideapp",
            "com.android.mms", "com.android.email", "com.android.sms", "com.sec.chaton", "com.google.android.gm",
            "com.jb.gosms", "com.jb.gosms.aemoji", "com.jb.gosmspro.theme.go", "com.jb.gosms.plugin.gochat",
            "com.google.android.talk", "com.facebook.katana", "com.facebook.orca", "com.google.android.apps.messaging",
            "com.whatsapp", "com.aleskovacic.messenger", "org.telegram.messenger", "com.snapchat.android",
            "com.woow.talk", "com.bsb.hike", "com.imo.android.imoim", "com.kakao.talk", "jp.naver.line.android",
            "com.yahoo.mobile.client.android.im", "com.nimbuzz", "kik.android", "com.instanza.baba",
            "com.sgiggle.production", "com.icq.mobile.client", "ru.mail", "org.telegram.messenger.erick",
            "com.bbm", "com.skype.raider", "com.viber.voip", "com.tencent.mm", "com.igg.android.linkmessenger",
            "com.calea.echo", "org.thoughtcrime.securesms", "com.truecaller.messenger", "ironroad.vms",
            "org.telegram.plus", "com.xiaomi.channel", "org.kontalk" , "com.gmessenger.gmessenger" , "com.invi.android" ,
            "org.getgemsmessenger.app" , "com.halici.pyramid" , "com.smartvia.match_chn" , "ms.blabber.messenger" ,
            "de.shapeservices.impluslite" , "com.clipdis.clipdisformessenger" , "com.vapc.squre" , "com.upwork.android" ,
            "dev.de.dpag.simsme" , "com.path.paperboy" , "im.fsn.messenger" , "com.ansa.messenger" , "com.reelmessenger" ,
            "com.turkcell.bip" , "kr.co.tictocplus" , "com.learnanything.classmessenger" , "com.keechat.client" ,
            "com.appredeem.smugchat" , "ch.threema.app" , "com.invi.messenger" , "com.viettel.mocha.app" ,
            "com.vipole.client" , "com.zohib.android" , "org.apache.android.xmpp" , "com.me.xapp.product.xface" ,
            "com.hipchat" , "com.getflow.messengeree" , "com.fourtalk.im" , "com.abewy.android.apps.klyph.messenger" ,
            "com.liquable.nemo" , "sg.bigo" , "lifeisbetteron.com" , "com.jott.android.jottmessenger" , "com.unearby.sayhi" ,
            "com.myyearbook.m" , "com.jnj.mocospace.android" , "net.lovoo.android" , "com.badoo.mobile" , "com.voyager.babble" ,
            "im.dasher" , "com.gowiper.android" , "com.moez.QKSMS" , "com.hejjo.app" , "com.omtech.uandme" , "com.cyberlink.U" ,
            "ru.st1ng.vk" , "com.chikka.gero" , "com.textmeinc.textme" , "free.text.sms" , "com.mplusapp" , "com.palringo.android" ,
            "co.inbox.messenger" , "com.glidetalk.glideapp" , "com.rounds.android" , "com.catfiz" , "air.com.bilye.b_messenger_lite" ,
            "com.voxofon" , "com.oovoo" , "com.tuenti.messenger" , "com.litebig.messenger" , "mic.messenger.im" ,
            "com.rokoroku.lolmessengerv2" , "com.azarlive.android" , "com.beetalk" , "com.minus.android" , "com.chopchat.mobile" ,
            "com.tencent.mobileqqi" , "com.alibaba.android.rimet" , "com.hellochat.android" , "com.tencent.tim"
    };

    /**
     * A package counts as installed when getPackageInfo returns it; a missing package throws,
     * which leaves the result null and gives false after the stack trace is printed.
     */
    private static boolean isInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Returns at once. Each call starts its own thread, so calls made in quick succession scan in
     * parallel, and their answers may come back in any order.
     */
    public void loadInstalled(Context context, final AppListListener listener) {
        // Held weakly so the scan does not keep the Context alive. get() is called again for each
        // package, and the scan ends without an answer once the Context is gone.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled only on the worker thread and handed over after the loop ends, so the
                // listener gets a list that the scan no longer touches.
                final LinkedList<UninstallAppBean> source = new LinkedList<>();
                for (final String packageName : messengerPackages) {
                    Context context = contextRef.get();
                    if (context == null) {
                        return;
                    }
                    if (isInstalled(context, packageName)) {
                        UninstallAppBean item = UninstallAppBean.fromPackage(context, packageName);
                        source.add(item);
                    }
                }
                // The list is posted so onAppsLoaded runs on the handler's thread, not on this
                // worker; an empty list is still delivered when nothing matched.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAppsLoaded(source);
                    }
                });
            }
        }).start();
    }
}

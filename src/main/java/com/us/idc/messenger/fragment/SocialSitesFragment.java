/*
 * Shows a grid of web sites, each an icon with a label, and opens the chosen site's address in a
 * web view activity. Names, addresses and an icon table are parallel arrays matched by index.
 * buildItems turns names and icons into maps for a SimpleAdapter, and the click handler uses the
 * clicked grid position to pick the address. The view is inflated once and reused on later
 * onCreateView calls, and a native ad can be shown into its ad container on request.
 */
package com.us.idc.messenger.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.lib.messenger.ads.NativeAdManager2;
import com.us.idc.messenger.R;
import com.us.idc.messenger.bean.BaseFragment;
import com.us.idc.messenger.view.WebViewLoadActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialSitesFragment extends BaseFragment {

    /**
     * Set in onCreateView; setupGrid needs it non-null.
     */
    GridView siteGrid;
    RelativeLayout contentLayout;
    private SimpleAdapter adapter;
    /**
     * Rows for the SimpleAdapter, rebuilt by buildItems; each map holds an icon resource id under
     * "image" and a name under "text".
     */
    private List<Map<String, Object>> items = new ArrayList<>();
    private RelativeLayout adContainer;

    /**
     * Index i here must match index i in siteUrls and in the icons table in buildItems; all three
     * hold 48 entries, and the grid position indexes each of them directly.
     */
    String[] siteNames = {"Facebook",
            "Twitter",
            "Instagram",
            "Snapchat",
            "Dailymotion",
            "VK",
            "Pinterest",
            "Outlook",
            "Gmail",
            "Quora",
            "Yahoo Messenger",
            "Aol",
            "Yandex mail",
            "Vine",
            "Badoo",
            "Flickr",
            "9gag",
            "Google+",
            "Zoosk",
            "Vimeo",
            "Linkedin",
            "Flipboard",
            "Topface",
            "My space",
            "Mocospace",
            "Tumblr",
            "Reddit",
            "Mail.ru",
            "Plenty of fish",
            "Buzzfeed",
            "Weheartit",
            "Yelp",
            "Soundcloud",
            "Fandango",
            "Cyworld",
            "Digg",
            "Classmates",
            "Matchandtalk",
            "Meetme",
            "Last.fm",
            "Twoo",
            "Box",
            "Ok",
            "Wayn",
            "Slack",
            "Netflix",
            "Medium",
            "Meetup"};

    /**
     * Looked up by grid position when a cell is tapped, so reordering one array without the others
     * opens the wrong site.
     */
    String[] siteUrls = {"https://www.facebook.com/",
            "https://twitter.com/login",
            "https://www.instagram.com/?hl=en",
            "https://accounts.snapchat.com/accounts/login",
            "http://www.dailymotion.com",
            "https://vk.com/",
            "https://in.pinterest.com/",
            "https://outlook.live.com/owa/",
            "https://mail.google.com/mail/u/0/",
            "https://www.quora.com/",
            "https://messenger.yahoo.com/",
            "http://www.aol.in/",
            "https://mail.yandex.com/",
            "https://vine.co/",
            "https://badoo.com/",
            "https://www.flickr.com/",
            "http://9gag.com/",
            "https://plus.google.com/",
            "https://www.zoosk.com/",
            "https://vimeo.com/",
            "https://in.linkedin.com/",
            "https://flipboard.com/",
            "https://topface.com/",
            "https://myspace.com/signin",
            "http://www.mocospace.com/",
            "https://www.tumblr.com/",
            "https://www.reddit.com/",
            "https://mail.ru/",
            "http://www.pof.com/",
            "https://www.buzzfeed.com/?country=in",
            "http://weheartit.com/",
            "https://www.yelp.com/sf",
            "https://soundcloud.com/",
            "http://www.fandango.com/",
            "http://www.cyworld.com/cymain/?f=cymain",
            "http://digg.com/",
            "http://www.classmates.com/",
            "https://www.matchandtalk.com/en/",
            "https://www.meetme.com/",
            "https://www.last.fm/",
            "https://www.twoo.com/",
            "https://www.box.com/home",
            "https://ok.ru/",
            "http://www2.wayn.com/",
            "https://slack.com/",
            "https://www.netflix.com/in/",
            "https://medium.com/",
            "https://www.meetup.com/"};

    /**
     * buildItems must run first, because it replaces items and the adapter is built over the new
     * list.
     */
    private void setupGrid() {
        buildItems();
        String[] keys = {"image", "text"};
        // Keys and view ids pair by index: the "image" value, an Integer resource id, is set as
        // the image of view fx, and the "text" value is bound to fy.
        adapter = new SimpleAdapter(getContext(),
                items,
                R.layout.b2,
                keys,
                new int[]{R.id.fx, R.id.fy});
        siteGrid.setAdapter(adapter);
        siteGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), WebViewLoadActivity.class);
                // The address travels under the extra key "name".
                intent.putExtra("name", siteUrls[position]);
                getContext().startActivity(intent);
            }
        });
    }

    public void buildItems() {
        // Both loops run to icons.length, so siteNames must be at least as long as the icons
        // table.
        String[] names = new String[siteNames.length];
        int[] icons = new int[]{R.drawable.e3, R.drawable.e2, R.drawable.eg, R.drawable.d_, R.drawable.e0, R.drawable.d4, R.drawable.e_, R.drawable.du,
                R.drawable.ea, R.drawable.dz, R.drawable.ec, R.drawable.d1,
                R.drawable.ee, R.drawable.dr, R.drawable.dg, R.drawable.e7,
                R.drawable.dp, R.drawable.eb, R.drawable.db, R.drawable.e8,
                R.drawable.de, R.drawable.e9, R.drawable.dq, R.drawable.e4,
                R.drawable.e5, R.drawable.dm, R.drawable.d2, R.drawable.dw,
                R.drawable.dt, R.drawable.d8, R.drawable.ed, R.drawable.d9,
                R.drawable.e6, R.drawable.dy, R.drawable.dy, R.drawable.e1,
                R.drawable.dv, R.drawable.da, R.drawable.di, R.drawable.d3,
                R.drawable.df, R.drawable.dn, R.drawable.dx, R.drawable.dh,
                R.drawable.dc, R.drawable.dl, R.drawable.ds, R.drawable.dj};

        for (int i = 0; i < icons.length; i++) {
            names[i] = siteNames[i];
        }

        // A new list replaces the old one, so an adapter built earlier keeps the previous list.
        items = new ArrayList<>();
        for (int i = 0; i < icons.length; i++) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("image", icons[i]);
            item.put("text", names[i]);
            items.add(item);
        }

    }

    /**
     * adContainer is null until onCreateView has run.
     */
    public void showAd(Context context) {
        NativeAdManager2.getInstance().showNativeAd(context, adContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned as is, so setupGrid runs once per fragment instance.
        if (rootView != null) {
            return rootView;
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.b1, container, false);
            adContainer = rootView.findViewById(R.id.fb);
            contentLayout = rootView.findViewById(R.id.fv);
            siteGrid = rootView.findViewById(R.id.fw);
            setupGrid();
            return rootView;
        }
    }
}

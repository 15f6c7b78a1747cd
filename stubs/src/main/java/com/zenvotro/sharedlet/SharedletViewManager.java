package com.zenvotro.sharedlet;

import com.zenvotro.naming.Context;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the host's view manager of one user: makes each view once, from its info's class
 * name less "Info", and binds it as "sharedlets/<MIME type>/views/<view class name>".
 */
public class SharedletViewManager {
    private Context context;
    private Vector infos;
    private Hashtable views = new Hashtable();

    public SharedletViewManager(Context context, Vector infos) {
        this.context = context;
        this.infos = infos;
    }

    public SharedletView getView(SharedletViewInfo viewInfo) {
        SharedletView view = (SharedletView) views.get(viewInfo);
        if (view == null) {
            String name = viewInfo.getClass().getName();
            name = name.substring(0, name.length() - "Info".length());
            try {
                view = (SharedletView) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("can not create view " + name, e);
            }
            views.put(viewInfo, view);
            for (int i = 0; i < infos.size(); i++) {
                SharedletInfo info = (SharedletInfo) infos.elementAt(i);
                if (info.getViewInfos().contains(viewInfo)) {
                    context.bind("sharedlets/" + info.getMIMEType() + "/views/" + name, view);
                }
            }
        }
        return view;
    }
}

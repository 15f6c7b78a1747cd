package com.zenvotro.whiteboardsharedlet;

import com.zenvotro.sharedlet.SharedletInfo;
import com.zenvotro.sharedlet.SharedletRCUtil;
import com.zenvotro.sharedlet.SharedletViewInfo;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Describes the whiteboard Sharedlet: its views, session logic and roles.
 */
public class WhiteboardSharedletInfo extends SharedletRCUtil implements SharedletInfo {
    private Vector viewInfos = new Vector();
    private Vector extraInfos = new Vector();
    private Vector logicInfos = new Vector();
    private static String[] supportedDataTypes = {"application/x-sharedlet-whiteboard"};
    public static final String g_sharedletMIME = "application/x-sharedlet-whiteboard";

    /**
     * Default constructor sets up the view infos, the session logic info
     * and the roles.
     */
    public WhiteboardSharedletInfo() {
        // This order is the order getViewInfos returns and the order in which getView and
        // getViewInfo search.
        viewInfos.addElement(new WBControlInfo());
        viewInfos.addElement(new WBCanvasInfo());
        logicInfos.addElement(new WhiteboardSessionLogicInfo());
        setCapabilities("whiteboard");
        setModeratable("Whiteboard", "whiteboard");
        // All three roles get the same comma-separated view list. Participant differs from Host
        // and Moderator only in the second and fourth arguments, which are empty for it.
        setRole("Host", "whiteboard", "Whiteboard,Whiteboard Canvas", "Whiteboard");
        setRole("Moderator", "whiteboard", "Whiteboard,Whiteboard Canvas", "Whiteboard");
        setRole("Participant", "", "Whiteboard,Whiteboard Canvas", "");
    }
    
    /**
     * Returns the human-readable description of the Sharedlet.
     */
    public String getDescription() {
        return "whiteboard";
    }

    /**
     * Returns the MIME type supported by this Sharedlet type.
     */
    public String getMIMEType() {
        return g_sharedletMIME;
    }

    /** 
    * Returns the document types supported by the Sharedlet; none are supported.
    */ 
    public String[] getSupportedDocumentTypes() { 
        // Returns null rather than an empty array, so callers must check for null.
        return null; 
    } 
    
    /**
     * Returns an array of all data types that are supported by the Sharedlet.
     *
     * @return An array of String objects containing the MIME types or other
     *      supported data types.  The MIME type is the first entry.
     */
    public String[] getSupportedDataTypes() {
        // Returns the shared static array itself. Changing an element affects every instance.
        return supportedDataTypes;
    }
    
    /**
     * Returns the Sharedlet version number, with major release information as
     * the integer part and minor release information as the decimal part.
     */
    public double getVersion() {
        return 1.0;
    }
 
     /**
     * Returns the SharedletViewInfo whose id equals viewID.
     * null is returned if viewID isn't supported by this Sharedlet.
     *
     * @param viewID The id of the desired type of SharedletViewInfo
     * @return The SharedletViewInfo of the desired id
     */
    public SharedletViewInfo getViewInfo(String viewID) {
        Enumeration viewInfoEnum = viewInfos.elements();
        SharedletViewInfo currentInfo = null;
        while (viewInfoEnum.hasMoreElements()) {
            currentInfo = (SharedletViewInfo)viewInfoEnum.nextElement();
            if (currentInfo.getID().equals(viewID)) {
                return currentInfo;
            }
        }

        return null;
    }

    /**
     * Returns the infos of the supported SharedletSessionLogic.
     *
     * @return The SharedletSessionLogicInfos of this Sharedlet
     */
    public Vector getLogicInfos() {
        // Returns the live vector, not a copy, so changes made by a caller alter this info.
        return logicInfos;
    }
    
    /**
     * Returns the infos of the supported SharedletViews.
     *
     * @return The SharedletViewInfos of this Sharedlet
     */
    public Vector getViewInfos() {
        // Also the live vector; WhiteboardSharedlet.getView iterates it directly.
        return viewInfos;
    }

}

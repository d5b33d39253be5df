/*
 * Holds one navigation entry, or tapp, which the app lists in its menu and opens in a view. A Tab
 * is built in one of four ways: Gson fills the annotated fields from JSON, Tab(Tapp) converts the
 * API model and recurses into child and fallback tapps, Tab(Tab) makes a partial copy, and
 * Tab(Parcel) rebuilds an instance from a Parcel. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order. compareTo orders tabs by sort id, and hasChanged
 * compares the displayed fields of two tabs. isTabGroupNotVisible walks the child tree and asks
 * the TabManager singleton for the login state of each child.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.Renrivo.android.chayns.api.models.Cover;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.slitte.NavigationItem;
import com.Renrivo.android.slitte.manager.TabManager;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comparable orders tabs by sortId, and Parcelable lets a tab, including its children, travel
 * inside Bundles and Intents.
 */
public class Tab implements Comparable<Tab>, Parcelable
{
	public static final int            TAB_ID_OPM                        = -2;
	
	// tapp aliases
	public static final String         TAB_ROOMS                         = "Rooms";
	public static final String         TAB_SCHEDULER                     = "Scheduler";
	public static final String         TAB_TABLES                        = "Tables";
	public static final String         TAB_ACTIVE_CARDS                  = "ActiveCards";
	public static final String         TAB_ALBUMS                        = "Albums";
	public static final String         TAB_LOCATION                      = "LocationData";
	public static final String         TAB_INFO                          = "Info";
	public static final String         TAB_ARTICLES                      = "Articles";
	public static final String         TAB_ETICKETS                      = "eTickets";
	public static final String         TAB_KIOSK_MODE                    = "KioskMode";
	public static final String         TAB_CONFIG                        = "Config";
	public static final String         SHOW_FRAGMENT                     = "SHOWFRAGMENT";
	public static final String         TAB_ACCOUNT                       = "Account";
	public static final String         TAB_OPEN_BOOKINGS                 = "OpenBookings";
	public static final String         TAB_ABOUT_APP                     = "About";
	public static final String         TAB_ORDER_NEW                     = "Tapps69609";
	public static final String         TAB_TICKER                        = "Ticker";
	public static final String         TAB_MORE                          = "More";
	
	public static final String[]       TOBIT_TABS                        = { TAB_ALBUMS, TAB_LOCATION };
	
	// Arguments
	public static final String         TAB_ARGS_URL                      = "TAB_ARGS_URL";
	public static final String         TAB_ARGS_PARCEL                   = "TAB_ARGS_PARCEL";
	public static final String         TAB_ARGS_BROWSERS                 = "TAB_ARGS_BROWSERS";
	public static final String         TAB_ARGS_TEXT                     = "TAB_ARGS_TEXT";
	public static final String         TAB_WITHOUT_CODES_API             = "TAB_WITHOUT_CODES_API";
	public static final String         TAB_WITOUT_PROGRESS_BAR           = "TAB_WITOUT_PROGRESS_BAR";
	public static final String         TAB_WITOUT_BACKGOUND_ICON         = "TAB_WITOUT_BACKGOUND_ICON";
	public static final String         TAB_WITHOUT_LONG_LOAD_TIMEOUT     = "TAB_WITHOUT_LONG_LOAD_TIMEOUT";
	public static final String         TAB_WITHOUT_ERROR_PAGE            = "TAB_WITHOUT_ERROR_PAGE";
	@SerializedName("icon")
	private String                     m_strIcon;
	@SerializedName("sortID")
	private int                        m_iSortId;
	// Native values
	@SerializedName("name")
	private String                     m_strText;
	@SerializedName("url")
	private String                     m_strUrl;
	@SerializedName("tappID")
	private int                        m_iTappID                         = -1;
	@SerializedName("isExclusiveView")
	private boolean                    m_isExclusiveTapp;
	@SerializedName("isHideFromMenu")
	private boolean                    m_hideFromMenu;
	private String                     m_strMenuName;
	private int                        m_type;
	private Integer                    iconStyle;
	/**
	 * Both flags start true, so a tab shows its text and itself unless a setter turns them off.
	 */
	private boolean                    showText                          = true;
	private boolean                    showTab                           = true;
	private boolean                    hideBackgroundIcon;
	
	/**
	 * The transient fields below hold runtime state and values copied from a Tapp. Only some of
	 * them are written to a Parcel.
	 */
	private transient String           m_strName                         = null;
	private transient boolean          m_bDisplay                        = false;
	private transient long             m_lTimestamp                      = 0;

	private transient boolean          m_bUrlLoaded                      = false;
	private transient String           m_strBrowser                      = null;

	private transient String           m_strHintText                     = null;
	private transient boolean          m_bIsSelected                     = false;
	private transient int              m_iRssListType                    = 0;
	private transient boolean          m_bShowRSSDate                    = true;
	private transient String           m_strIntroText                    = null;
	private transient String           m_strTappImage                    = null;
	private transient String           m_strHeadline                     = null;
	private transient boolean          m_showOnlyAdminMode               = false;
	private transient boolean          m_loadOnFristShow                 = false;
	private transient boolean          m_isPostURLLoad                   = false;
	private transient boolean          m_isSendAuthenticationHeader      = true;
	private transient boolean          m_injectHeader                    = false;
	private transient boolean          m_requiresLogin;
	private transient boolean          m_resourceCaching                 = true;
	private transient SubTapp          m_subTapp;
	private transient ArrayList<Tab>   m_children;
	private transient String           m_customUrl;
	private transient boolean          m_hideTitleImage;
	private transient boolean          m_initiallyOpened;
	private transient boolean          m_isSubTapp;
	private transient TappLayoutOptions m_layoutOptions;
	private transient int              m_SectionType;
	private transient Suffix           m_suffix;
	/**
	 * Not transient, unlike the other suffix field, so Gson reads and writes this URL.
	 */
	private String                     suffixContentUrl;
	private transient boolean          isChaynsIdTapp;
	/**
	 * Set only by Tab(Tapp). Neither the copy constructor nor the Parcel round trip carries it
	 * over.
	 */
	private transient Tab              fallbackTapp;
	private transient Cover            cover;
	/**
	 * The raw icon values. getIconBase64 and getIconUrl may return m_strIcon in their place,
	 * depending on iconType.
	 */
	private String                     iconBase64;
	private int                        iconType;
	private String                     iconUrl;
	private NavigationItem.NavigationItemType navigationItemType;

	/**
	 * Gson can build instances through this no-arg constructor, so the field initializers apply,
	 * for example tappID -1 and resourceCaching true.
	 */
	public Tab()
	{
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them, and any change to one side must
	 * be made to the other. Fields that are not parcelled keep their initializer values after the
	 * round trip. These include the RSS type, intro text, tapp image, headline, custom URL,
	 * suffix, cover, the icon base64, type and URL, and the fallback tapp.
	 */
	protected Tab(Parcel in)
	{
		m_strName = in.readString();
		m_bDisplay = in.readByte() != 0;
		m_lTimestamp = in.readLong();
		m_iSortId = in.readInt();
		m_strText = in.readString();
		m_strMenuName = in.readString();
		m_strUrl = in.readString();
		m_bUrlLoaded = in.readByte() != 0;
		m_strBrowser = in.readString();
		m_strIcon = in.readString();
		m_type = in.readInt();
		m_strHintText = in.readString();
		m_bIsSelected = in.readByte() == 1;
		m_iTappID = in.readInt();
		m_isPostURLLoad = in.readByte() == 1;
		m_isSendAuthenticationHeader = in.readByte() == 1;
		m_loadOnFristShow = in.readByte() != 0;
		m_injectHeader = in.readByte() != 0;
		m_isExclusiveTapp = in.readByte() != 0;
		m_isSubTapp = in.readByte() != 0;
		m_resourceCaching = in.readByte() != 0;
		// The class loader lets the Parcel find TappLayoutOptions. A null written by writeToParcel
		// comes back as null.
		m_layoutOptions = in.readParcelable(TappLayoutOptions.class.getClassLoader());
		isChaynsIdTapp = in.readByte() != 0;
		// A null icon style survives as null because it travels as a Serializable and not as a
		// primitive int.
		iconStyle = (Integer) in.readSerializable();
		// Each element is read with Tab's class loader, so child tabs are rebuilt through CREATOR,
		// which recurses down the whole tree.
		m_children = in.readArrayList(Tab.class.getClassLoader());
		m_hideFromMenu = in.readByte() != 0;
	}

	public NavigationItem.NavigationItemType getNavigationItemType() {
		return navigationItemType;
	}

	public void setNavigationItemType(NavigationItem.NavigationItemType navigationItemType) {
		this.navigationItemType = navigationItemType;
	}

	/**
	 * Android uses this to rebuild single tabs and arrays of tabs from a Parcel.
	 */
	public static final Creator<Tab> CREATOR = new Creator<Tab>()
	                                         {
		                                         @Override
		                                         public Tab createFromParcel(Parcel in)
		                                         {
			                                         return new Tab(in);
		                                         }
		
		                                         @Override
		                                         public Tab[] newArray(int size)
		                                         {
			                                         return new Tab[size];
		                                         }
	                                         };

	/**
	 * Converts an API Tapp into a tab and marks it displayed. Children and the fallback tapp are
	 * converted recursively with this same constructor.
	 */
	public Tab(Tapp tapp)
	{
		this.m_strName = tapp.getInternalName();
		this.m_bDisplay = true;
		this.m_iSortId = tapp.getSortId();
		this.m_strText = tapp.getShowName();
		this.m_strUrl = tapp.getUrl();
		this.m_strIcon = tapp.getIcon();
		this.m_type = tapp.getType();
		this.m_strHintText = tapp.getSubTitle();
		this.m_iRssListType = tapp.getRssDisplayType();
		// A Tapp without an image gives a null image URL here, not an exception.
		this.m_strTappImage = tapp.getTappImage() != null ? tapp.getTappImage().getUrl() : null;
		this.m_strHeadline = tapp.getTitle();
		this.m_iTappID = tapp.getId();
		this.m_showOnlyAdminMode = tapp.isShowOnlyInAdminMode();
		this.m_isPostURLLoad = tapp.isPostTobitAccessToken();
		this.m_isSendAuthenticationHeader = tapp.isSendAuthenticationHeader();
		// True only when layout options exist and their view mode is EXCLUSIVE. Missing options
		// give false.
		this.m_isExclusiveTapp = tapp.getLayoutOptions() != null && tapp.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE;
		this.m_bShowRSSDate = tapp.isShowRssDate();
		this.m_requiresLogin = tapp.isRequiresLogin();
		this.m_resourceCaching = tapp.isResourceCaching();
		// The child list stays null when the tapp has no children or an empty list, so callers of
		// getChilds must check for null.
		if (tapp.getTapps() != null && tapp.getTapps().size() > 0)
		{
			this.m_children = new ArrayList<>();
			for (int i = 0; i < tapp.getTapps().size(); i++)
			{
				this.m_children.add(new Tab(tapp.getTapps().get(i)));
			}
		}
		this.m_initiallyOpened = tapp.isInitiallyOpened();
		this.m_hideFromMenu = tapp.isHideFromMenu();
		this.m_customUrl = tapp.getCustomUrl();
		// Wraps the API layout options in a TappLayoutOptions, which is Parcelable, and keeps null
		// when the tapp has none.
		this.m_layoutOptions = tapp.getLayoutOptions() != null ? new TappLayoutOptions(tapp.getLayoutOptions()) : null;
		this.m_SectionType = tapp.getSectionType();
		this.m_suffix = tapp.getSuffix();
		this.suffixContentUrl = tapp.getSuffixContentUrl();
        this.cover = tapp.getCover();


		// The fallback tab takes this tab's name, text, icon, sort id and several flags, so it can
		// take this tab's place under the same menu entry. This block must run after this tab's
		// own fields are set above, because it reads them.
		if (tapp.getFallbackTapp() != null) {
            this.fallbackTapp = new Tab(tapp.getFallbackTapp());
            this.fallbackTapp.setText(m_strText);
            this.fallbackTapp.setIcon(m_strIcon);
            this.fallbackTapp.setName(m_strName);
            this.fallbackTapp.setResourceCaching(m_resourceCaching);
            this.fallbackTapp.setSortId(m_iSortId);
            this.fallbackTapp.setSendAuthenticationHeader(m_isSendAuthenticationHeader);
            this.fallbackTapp.setCustomURL(m_customUrl);
            this.fallbackTapp.setShowRSSDate(m_bShowRSSDate);
        }

        this.iconBase64 = tapp.getIconBase64();
        this.iconType = tapp.getIconType();
        this.iconUrl = tapp.getIconUrl();
        this.iconStyle = tapp.getIconStyle();
	}
	
	/**
	 * Makes a partial copy. Children, sub-tapp, suffix, suffix URL, fallback, URL-loaded,
	 * selection, injectHeader and requiresLogin are not copied and stay at their defaults. A
	 * non-null layout-options object is shared with the source, not duplicated.
	 */
	public Tab(Tab tab)
	{
		this.m_strName = tab.getName();
		this.m_bDisplay = tab.isDisplayed();
		this.m_lTimestamp = tab.getTimestamp();
		this.m_iSortId = tab.getSortId();
		this.m_strText = tab.getText();
		this.m_strMenuName = tab.getMenuName();
		this.m_strUrl = tab.getUrl();
		this.m_strBrowser = tab.getBrowser();
		this.m_strIcon = tab.getIcon();
		this.m_type = tab.getType();
		this.m_strHintText = tab.getHintText();
		this.m_iRssListType = tab.getRssDisplayType();
		this.m_strIntroText = tab.getIntroText();
		this.m_strTappImage = tab.getTappImage();
		this.m_strHeadline = tab.getHeadline();
		this.m_iTappID = tab.getTappID();
		this.m_showOnlyAdminMode = tab.isShowOnlyAdminMode();
		this.m_loadOnFristShow = tab.isLoadOnFirstShow();
		this.m_isPostURLLoad = tab.isLoadPostURL();
		this.m_isSendAuthenticationHeader = tab.isSendAuthenticationHeader();
		// Derived from the source's layout view mode, not copied from the source's exclusive flag
		// directly.
		this.m_isExclusiveTapp = tab.getLayoutOptions() != null && tab.getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE;
		this.m_isSubTapp = tab.isSubTapp();
		this.m_resourceCaching = tab.isResourceCaching();
		this.m_hideFromMenu = tab.isHideFromMenu();
		this.m_initiallyOpened = tab.isInitiallyOpened();
		this.m_customUrl = tab.getCustomUrl();
		// getLayoutOptions never returns null, so the copy always has layout options. When the
		// source had none, this is the fresh default built by the getter.
		this.m_layoutOptions = tab.getLayoutOptions();
		this.m_SectionType = tab.getSectionType();
		this.isChaynsIdTapp = tab.isChaynsIdTapp();
        this.cover = tab.getCover();

        this.iconBase64 = tab.getIconBase64();
        this.iconType = tab.getIconType();
        this.iconUrl = tab.getIconUrl();
        this.iconStyle = tab.getIconStyle();
	}
	
	/**
	 * A minimal tab with only an internal name and display text. Every other field keeps its
	 * initializer value, for example tappID -1.
	 */
	public Tab(String strName, String strText)
	{
		this.m_strName = strName;
		this.m_strText = strText;
	}
	
	public void setHideFromMenu(boolean hideFromMenu)
	{
		this.m_hideFromMenu = hideFromMenu;
	}
	
	public boolean isHideBackgroundIcon() {
		return hideBackgroundIcon;
	}

	public void setHideBackgroundIcon(boolean hideBackgroundIcon) {
		this.hideBackgroundIcon = hideBackgroundIcon;
	}

	public String getName()
	{
		return m_strName;
	}
	
	public void setName(String m_strName)
	{
		this.m_strName = m_strName;
	}
	
	public void setDisplayed(boolean bDisplay)
	{
		m_bDisplay = bDisplay;
	}
	
	public boolean isDisplayed()
	{
		return m_bDisplay;
	}
	
	public void setRssDisplayType(int iRssListType)
	{
		this.m_iRssListType = iRssListType;
	}
	
	public int getRssDisplayType()
	{
		return this.m_iRssListType;
	}
	
	public void setTimestamp(long lTimestamp)
	{
		m_lTimestamp = lTimestamp;
	}
	
	public long getTimestamp()
	{
		return m_lTimestamp;
	}
	
	public void setSortId(int iSortId)
	{
		this.m_iSortId = iSortId;
	}
	
	public int getSortId()
	{
		return m_iSortId;
	}
	
	public void setText(String strText)
	{
		this.m_strText = strText;
	}
	
	public String getText()
	{
		return m_strText;
	}
	
	public void setMenuName(String strMenuName)
	{
		this.m_strMenuName = strMenuName;
	}
	
	/**
	 * Falls back to the display text when no menu name is set or it is empty. For example, menu
	 * name "" with text "News" gives "News".
	 */
	public String getMenuName()
	{
		if (TextUtils.isEmpty(this.m_strMenuName))
		{
			return this.getText();
		}
		else
		{
			return this.m_strMenuName;
		}
	}
	
	/**
	 * Strips one leading "chayns." from the menu name, so "chayns.Shop" becomes "Shop". The
	 * startsWith check makes sure replaceFirst removes the prefix and nothing in the middle of the
	 * name.
	 */
	public String getHeaderName()
	{
		String strHeaderName = this.getMenuName();
		if (!TextUtils.isEmpty(strHeaderName) && strHeaderName.startsWith("chayns."))
		{
			// The dot is escaped because replaceFirst takes a regular expression.
			strHeaderName = strHeaderName.replaceFirst("chayns\\.", "");
		}
		
		return strHeaderName;
	}
	
	public boolean isSelected()
	{
		return this.m_bIsSelected;
	}
	
	public void setSelected(boolean bSelected)
	{
		this.m_bIsSelected = bSelected;
	}
	
	public String getUrl()
	{
		return m_strUrl;
	}
	
	public void setUrl(String strUrl)
	{
		this.m_strUrl = strUrl;
	}
	
	public void setIcon(String icon)
	{
		m_strIcon = icon;
	}
	
	/**
	 * Builds {"TimeStamp": <m_lTimestamp>}. It prints the stack trace and returns null if
	 * JSONObject.put throws, so callers must handle null.
	 */
	public JSONObject toJSONTimestamp()
	{
		try
		{
			JSONObject oJSON = new JSONObject();
			oJSON.put("TimeStamp", m_lTimestamp);
			return oJSON;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns true when a shown field differs, and false for a null argument. For text, URL,
	 * browser and icon, two empty values count as equal, two non-empty values are compared with
	 * equals, and one empty against one non-empty counts as a change. Hint text and headline are
	 * checked only for emptiness, so "A" against "B" is no change there. The checks stop at the
	 * first difference.
	 */
	public boolean hasChanged(Tab compareTab)
	{
		if (compareTab != null)
		{
			// Text
			if (!TextUtils.isEmpty(this.m_strText) && !TextUtils.isEmpty(compareTab.getText()))
			{
				if (!m_strText.equals(compareTab.getText()))
				{
					return true;
				}
			}
			else if ((TextUtils.isEmpty(this.m_strText) ^ TextUtils.isEmpty(compareTab.getText())))
			{
				return true;
			}
			
			// Url
			if (!TextUtils.isEmpty(this.m_strUrl) && !TextUtils.isEmpty(compareTab.getUrl()))
			{
				if (!m_strUrl.equals(compareTab.getUrl()))
				{
					return true;
				}
			}
			else if ((TextUtils.isEmpty(this.m_strUrl) ^ TextUtils.isEmpty(compareTab.getUrl())))
			{
				return true;
			}
			
			// Browser
			if (!TextUtils.isEmpty(this.m_strBrowser) && !TextUtils.isEmpty(compareTab.getBrowser()))
			{
				if (!m_strBrowser.equals(compareTab.getBrowser()))
				{
					return true;
				}
			}
			else if ((TextUtils.isEmpty(this.m_strBrowser) ^ TextUtils.isEmpty(compareTab.getBrowser())))
			{
				return true;
			}
			
			// Icon
			if (!TextUtils.isEmpty(this.m_strIcon) && !TextUtils.isEmpty(compareTab.getIcon()))
			{
				if (!m_strIcon.equals(compareTab.getIcon()))
				{
					return true;
				}
			}
			else if ((TextUtils.isEmpty(this.m_strIcon) ^ TextUtils.isEmpty(compareTab.getIcon())))
			{
				return true;
			}
			if ((TextUtils.isEmpty(this.m_strHintText) ^ TextUtils.isEmpty(compareTab.getHintText())))
			{
				return true;
			}
			else if ((TextUtils.isEmpty(this.m_strHeadline) ^ TextUtils.isEmpty(compareTab.getHeadline())))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Sorts ascending by sortId. For example, 3 against 7 gives -4, so the tab with sort id 3
	 * comes first. A null argument compares as equal.
	 */
	@Override
	public int compareTo(Tab compareTab)
	{
		if (compareTab != null)
		{
			return m_iSortId - compareTab.getSortId();
		}
		
		return 0;
	}
	
	public String getBrowser()
	{
		return m_strBrowser;
	}
	
	public void setBrowser(String browser)
	{
		this.m_strBrowser = browser;
	}

    public String getIcon()
    {
        return m_strIcon;
    }

    public void setUrlLoaded(boolean b)
    {
        this.m_bUrlLoaded = b;
    }

    public boolean isUrlLoaded()
    {
        return m_bUrlLoaded;
    }
	
	public boolean isSubTapp()
	{
		return m_isSubTapp;
	}
	
	public void setIsSubTapp(boolean isSubTapp)
	{
		this.m_isSubTapp = isSubTapp;
	}
	
	/**
	 * No file descriptors are written, so the bitmask is 0.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * The order written here is the contract read by Tab(Parcel). Booleans go out as single bytes
	 * of 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(m_strName);
		dest.writeByte((byte) (m_bDisplay ? 1 : 0));
		dest.writeLong(m_lTimestamp);
		dest.writeInt(m_iSortId);
		dest.writeString(m_strText);
		dest.writeString(m_strMenuName);
		dest.writeString(m_strUrl);
		dest.writeByte((byte) (m_bUrlLoaded ? 1 : 0));
		dest.writeString(m_strBrowser);
		dest.writeString(m_strIcon);
		dest.writeInt(m_type);
		dest.writeString(m_strHintText);
		dest.writeByte((byte) (m_bIsSelected ? 1 : 0));
		dest.writeInt(m_iTappID);
		dest.writeByte((byte) (m_isPostURLLoad ? 1 : 0));
		dest.writeByte((byte) (m_isSendAuthenticationHeader ? 1 : 0));
		dest.writeByte((byte) (m_loadOnFristShow ? 1 : 0));
		dest.writeByte((byte) (m_injectHeader ? 1 : 0));
		dest.writeByte((byte) (m_isExclusiveTapp ? 1 : 0));
		dest.writeByte((byte) (m_isSubTapp ? 1 : 0));
		dest.writeByte((byte) (m_resourceCaching ? 1 : 0));
		dest.writeParcelable(m_layoutOptions, flags);
		dest.writeByte((byte) (isChaynsIdTapp ? 1 : 0));
		dest.writeSerializable(iconStyle);
		// Each child is written through its own writeToParcel, so the whole subtree is serialized.
		dest.writeList(m_children);
		dest.writeByte((byte) (m_hideFromMenu ? 1 : 0));
	}
	
	/**
	 * Always returns false, whatever the tab's fields hold.
	 */
	public boolean isOnlyInAdminUAC()
	{
		return false;
	}


	public int getType()
	{
		return m_type;
	}
	
	public void setType(int type)
	{
		this.m_type = type;
	}
	
	public String getHintText()
	{
		return m_strHintText;
	}
	
	public void setHintText(String hintText)
	{
		this.m_strHintText = hintText;
	}
	
	public boolean getShowRSSDate()
	{
		return m_bShowRSSDate;
	}
	
	public void setShowRSSDate(boolean show)
	{
		this.m_bShowRSSDate = show;
	}
	
	public void setIntroText(String introText)
	{
		this.m_strIntroText = introText;
	}
	
	public String getIntroText()
	{
		return m_strIntroText;
	}
	
	public void setTappImage(String url)
	{
		this.m_strTappImage = url;
	}
	
	public String getTappImage()
	{
		return m_strTappImage;
	}
	
	public void setHeadline(String headline)
	{
		this.m_strHeadline = headline;
	}
	
	public String getHeadline()
	{
		return m_strHeadline;
	}
	
	public void setTappID(int id)
	{
		this.m_iTappID = id;
	}
	
	public int getTappID()
	{
		return m_iTappID;
	}
	
	public void setShowOnlyAdminMode(boolean showOnlyAdminMode)
	{
		this.m_showOnlyAdminMode = showOnlyAdminMode;
	}
	
	public boolean isShowOnlyAdminMode()
	{
		return m_showOnlyAdminMode;
	}
	
	public void setLoadOnFirstShow(boolean loadOnFirstShow)
	{
		this.m_loadOnFristShow = loadOnFirstShow;
	}
	
	public boolean isLoadOnFirstShow()
	{
		return m_loadOnFristShow;
	}
	
	public void setLoadPostURL(boolean loadPostURL)
	{
		this.m_isPostURLLoad = loadPostURL;
	}
	
	public boolean isLoadPostURL()
	{
		return m_isPostURLLoad;
	}
	
	public void setSendAuthenticationHeader(boolean sendAuthenticationHeader)
	{
		this.m_isSendAuthenticationHeader = sendAuthenticationHeader;
	}
	
	public boolean isSendAuthenticationHeader()
	{
		return m_isSendAuthenticationHeader;
	}
	
	public void setInjectHeader(boolean injectHeader)
	{
		this.m_injectHeader = injectHeader;
	}
	
	public boolean isInjectHeader()
	{
		return m_injectHeader;
	}
	
	public boolean requiresLogin()
	{
		return m_requiresLogin;
	}
	
	public void setRequiresLogin(boolean requiresLogin)
	{
		this.m_requiresLogin = requiresLogin;
	}
	
	public boolean isResourceCaching()
	{
		return m_resourceCaching;
	}
	
	public void setResourceCaching(boolean resourceCaching)
	{
		this.m_resourceCaching = resourceCaching;
	}
	
	public SubTapp getSubTapp()
	{
		return m_subTapp;
	}
	
	public void setSubTapp(SubTapp subTapp)
	{
		this.m_subTapp = subTapp;
	}
	
	public void setHideTitleImage(boolean hideTitleImage)
	{
		this.m_hideTitleImage = hideTitleImage;
	}
	
	public boolean isHideTitleImage()
	{
		return m_hideTitleImage;
	}
	
	/**
	 * Returns the live list, not a copy, and it may be null. Changes made through it change this
	 * tab.
	 */
	public ArrayList<Tab> getChilds()
	{
		return m_children;
	}
	
	public void setChilds(ArrayList<Tab> childs)
	{
		this.m_children = childs;
	}
	
	public boolean isInitiallyOpened()
	{
		return m_initiallyOpened;
	}
	
	public boolean isHideFromMenu()
	{
		return m_hideFromMenu;
	}
	
	public void setIsHideFromMenu(boolean hideFromMenu)
	{
		this.m_hideFromMenu = hideFromMenu;
	}
	
	/**
	 * True when the tab is a chayns-ID tapp, is hidden from the menu, or has children and none of
	 * them can be shown. A child counts as shown when TabManager reports it logged in, it is not
	 * hidden, and it is either a leaf or a subgroup that is itself visible. For example, with two
	 * children where one is hidden and the other is a logged-in leaf, the result is false. A tab
	 * with no children that passes the first check also gives false.
	 */
	public boolean isTabGroupNotVisible()
	{
		if (isChaynsIdTapp() || isHideFromMenu())
		{
			return true;
		}
		else if (getChilds() != null && getChilds().size() > 0)
		{
			Boolean showGroup = false;
			// Loops over a snapshot of the children, so it sees the list as it was when the loop
			// started.
			ArrayList<Tab> arrChild = new ArrayList<Tab>(getChilds());
			for (Tab tab : arrChild)
			{
				if (TabManager.getINSTANCE().isTappLoggedIn(tab) && !tab.isHideFromMenu())
				{
					if (tab.getChilds() != null && tab.getChilds().size() > 0)
					{
						// Recurses into subgroups. Once showGroup is true, the short-circuit skips
						// the recursive call for later subgroups.
						showGroup = showGroup || !tab.isTabGroupNotVisible();
					}
					else
					{
						showGroup = true;
					}
				}
			}
			
			return !showGroup;
		}
		return false;
	}
	
	public void setCustomURL(String customURL)
	{
		this.m_customUrl = customURL;
	}
	
	public String getCustomUrl()
	{
		return m_customUrl;
	}
	
	/**
	 * When no options are stored, each call returns a new default built from the exclusive flag
	 * and does not store it. Changes made to that returned object are therefore lost.
	 */
	public TappLayoutOptions getLayoutOptions()
	{
		if (m_layoutOptions == null)
		{
			return new TappLayoutOptions(this.m_isExclusiveTapp);
		}
		return m_layoutOptions;
	}
	
	public void setExclusiveTapp(boolean exclusiveTapp)
	{
		this.m_isExclusiveTapp = exclusiveTapp;
	}
	
	/**
	 * Writes the same field as setHideFromMenu and setIsHideFromMenu.
	 */
	public void setHiddenFromMenuTapp(boolean hiddenFromMenuTapp)
	{
		this.m_hideFromMenu = hiddenFromMenuTapp;
	}
	
	public int getSectionType()
	{
		return m_SectionType;
	}
	
	public void setSectionType(int sectionType)
	{
		this.m_SectionType = sectionType;
	}
	
	public Suffix getSuffix()
	{
		return m_suffix;
	}
	
	public String getSuffixContentUrl()
	{
		return suffixContentUrl;
	}
	
	public boolean isChaynsIdTapp()
	{
		return isChaynsIdTapp;
	}
	
	public void setChaynsIdTapp(boolean chaynsIdTapp)
	{
		isChaynsIdTapp = chaynsIdTapp;
	}
	
	public Tab getFallbackTapp()
	{
		return fallbackTapp;
	}

	public Cover getCover() { return cover; }

	public void setCover(Cover cover) { this.cover = cover; }

	public void setSuffix(Suffix suffix)
	{
		this.m_suffix = suffix;
	}

	/**
	 * When iconType is 1 and m_strIcon is non-empty, m_strIcon takes priority over iconBase64. For
	 * example, type 1 with icon "abc" returns "abc". Any other type, or an empty icon, returns the
	 * stored iconBase64.
	 */
	public String getIconBase64() {
		if (iconType == 1 && m_strIcon!=null && m_strIcon.length()>0) {
			return m_strIcon;
		}
		return iconBase64;
	}

	public int getIconType() {
		return iconType;
	}

	/**
	 * Same rule as getIconBase64, but for iconType 2. There m_strIcon replaces iconUrl when it is
	 * non-empty, and otherwise the stored iconUrl is returned.
	 */
	public String getIconUrl() {
		if (iconType == 2  && m_strIcon!=null && m_strIcon.length()>0) {
			return m_strIcon;
		}
		return iconUrl;
	}

	public Integer getIconStyle() {
		return iconStyle;
	}

	public void setIconStyle(Integer iconStyle) {
		this.iconStyle = iconStyle;
	}

	public boolean isShowText() {
		return showText;
	}

	public void setShowText(boolean showText) {
		this.showText = showText;
	}

	public boolean isShowTab() {
		return showTab;
	}

	public void setShowTab(boolean showTab) {
		this.showTab = showTab;
	}

	public void setIconBase64(String iconBase64) {
		this.iconBase64 = iconBase64;
	}
}

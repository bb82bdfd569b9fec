/*
 * Holds the layout and text style of one placed tag element: its position, size, view type, image
 * name, text, font settings and flags. Each field is public and also has a plain getter and
 * setter. getIconBitmap loads the icon from the shared tag file cache, using the folder and icon
 * names inherited from TResInfo.
 */
package com.brinedor.fotoproedit.activity.tagtag;

import android.graphics.Bitmap;

import com.calmedex.model.res.TResInfo;

import unnamed.TagFileLoader;

public class TagViewInfo extends TResInfo{
    
    public int  viewNum;//贴图的序号
    public int  posX;
    public int  posY;
    public int  width;
    public int  height;
    public int  viewType;
    public String imageName;
    public int  textLines;
    public String text;
    public int  fontSize;
    public  int R;
    public  int G;
    public  int B;
    public int A;
    public  String fontFamaily;
    public boolean isBold;
    public boolean isShadow;
    public boolean isContentView;

    public TagViewInfo() {
        super();
    }

    public void setViewNum( int num )
    {
        viewNum = num;
    }

    public  int getViewNum()
    {
        return viewNum;
    }

    public void setPosX( int x )
    {
        posX = x;
    }

    public  int getPosX()
    {
        return posX;
    }

    public void setPosY( int y )
    {
        posY = y;
    }

    public  int getPosY()
    {
        return posY;
    }

    public void setWidth( int w )
    {
        width = w;
    }

    public  int getWidth()
    {
        return width;
    }

    public void setHeight( int h )
    {
        height = h;
    }

    public  int getHeight()
    {
        return height;
    }

    public void setViewType( int type )
    {
        viewType = type;
    }

    public  int getViewType()
    {
        return viewType;
    }

    public void setImageName( String name )
    {
        imageName = name;
    }

    public  String getImageName()
    {
        return imageName;
    }

    public  void setTextLines( int lines )
    {
        textLines = lines;
    }

    public  int getTextLines()
    {
        return textLines;
    }

    public  void setText( String s )
    {
        text = s;
    }

    public  String getText()
    {
        return text;
    }

    public  void setFontSize( int s )
    {
        fontSize = s;
    }

    public  int getFontSize()
    {
        return fontSize;
    }

    public  void setFontFamaily( String f )
    {
        fontFamaily = f;
    }

    public  String getFontFamaily()
    {
        return fontFamaily;
    }

    public  void setIsBold( boolean b )
    {
        isBold = b;
    }

    public  boolean getIsBold()
    {
        return isBold;
    }

    public  void setIsShadow( boolean b )
    {
        isShadow = b;
    }

    public  boolean getIsShadow()
    {
        return isShadow;
    }

    public  void setIsContentView( boolean b )
    {
        isContentView = b;
    }

    public  boolean getIsContentView()
    {
        return isContentView;
    }

    /**
     * Returns null when folderName or icon is null or empty. Otherwise it fetches the cached
     * bitmap through TagFileLoader.
     */
    @Override
    public Bitmap getIconBitmap() {
        Bitmap bitmap = null;
        try {
            if (folderName != null && !folderName.equalsIgnoreCase("") && icon != null && !icon.equalsIgnoreCase("")) {

                // Example: folderName "pack3" and icon "a.png" give the cache key "pack3/a.png".
                String namePath = folderName + "/" + icon;


                bitmap = (Bitmap) TTagManager.instance().getTagFileCache().get(namePath,new TagFileLoader());
            }


        } catch (Exception e) {
            // a missing or unreadable icon yields no bitmap
        }
        // Any exception during lookup also leaves the result null, so callers must handle a
        // missing icon.
        return bitmap;
    }
}

/*
 * Serializable data holder for one shelf entry that mixes book, video, unit and link fields. An
 * instance is filled by one of three argument constructors, by setters, or partly from a
 * VideoWithTypeBo through fromTypeBo, and each path fills a different subset while the rest keep
 * their defaults. Getters and setters read and write the private fields directly, with no checks
 * or copies. compareTo orders entries by unitLevel ascending, so sorting a list of them puts lower
 * unit levels first.
 */
package com.dalvoto.fanxi.bean;

import java.io.Serializable;

public class BookShelf implements Serializable, Comparable<BookShelf> {

    /**
     * Set by every constructor except the no-argument one, and overwritten by fromTypeBo.
     */
    private long id;
    private int typecode;
    private int bookId;

    private String title;

    private String subTitle;

    private String price;

    /**
     * imgUrl, picUrl and imageUrl are separate fields. imgUrl is filled by the eight-argument
     * constructor, picUrl by the two long constructors and fromTypeBo, and imageUrl only through
     * its setter, so a reader must use the one that its creation path set.
     */
    private String imgUrl;

    private String description;

    private String name;

    private String publisher;

    private String picUrl;

    /**
     * Set by all three argument constructors and by fromTypeBo, so every filling path except the
     * no-argument constructor writes it.
     */
    private int videoId;

    /**
     * Filled by the eight-argument constructor, while title and subTitle are filled by the long
     * constructors and fromTypeBo; neither pair is copied into the other.
     */
    private String videoTitle;

    private String videoSubTitle;

    private long videoCount;

    private String unlockiconUrl;

    private String lockIconUrl;

    private int status;

    private String unitDescription;

    private String videoUrl;

    private String movieTime;

    /**
     * Sort key for compareTo; it stays zero unless a long constructor or setUnitLevel assigns it.
     */
    private long unitLevel;

    private long typeId;

    private int resourceType;

    private int fileType;

    private String linkUrl;

    private int adorder;

    private String imageUrl;

    /**
     * Starts at -1 and changes only through the twenty-argument constructor or setLabel_status, so
     * entries built any other way keep -1.
     */
    private int label_status = -1;

    /**
     * Assigned only through its setter; no constructor takes it.
     */
    private String discourtPrice;

    public String getDiscourtPrice() {
        return discourtPrice;
    }

    public void setDiscourtPrice(String discourtPrice) {
        this.discourtPrice = discourtPrice;
    }

    /**
     * Leaves every field at its default, with label_status at -1, so the entry can be filled
     * through setters.
     */
    public BookShelf() {
        super();
    }

    /**
     * Fills only the fields given here. Title, unit and type fields stay null or zero, and
     * label_status stays -1.
     */
    public BookShelf(long id, int videoId, String imgUrl, String linkUrl, int adorder,
             String description, String videoTitle, String videoSubTitle) {
        super();
        this.id = id;
        this.videoId = videoId;
        this.imgUrl = imgUrl;
        this.linkUrl = linkUrl;
        this.adorder = adorder;
        this.description = description;
        this.videoTitle = videoTitle;
        this.videoSubTitle = videoSubTitle;
    }

    /**
     * Takes the same fields as the twenty-argument constructor except price and label_status, so
     * price stays null and label_status stays -1.
     */
    public BookShelf(long id, String title, String subTitle, String videoUrl,
                     String picUrl, String movieTime, String name, String publisher,
                     String unlockiconUrl, String lockIconUrl, int videoId,
                     long videoCount, int status, long typeId,
                     String unitDescription, long unitLevel, int resourceType,
                     int fileType) {
        super();
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.videoUrl = videoUrl;
        this.picUrl = picUrl;
        this.movieTime = movieTime;
        this.name = name;
        this.publisher = publisher;
        this.unlockiconUrl = unlockiconUrl;
        this.lockIconUrl = lockIconUrl;
        this.videoId = videoId;
        this.videoCount = videoCount;
        this.status = status;
        this.typeId = typeId;
        this.unitDescription = unitDescription;
        this.unitLevel = unitLevel;
        this.resourceType = resourceType;
        this.fileType = fileType;
    }

    /**
     * Adds price and label_status to the eighteen-argument constructor's fields. It is the only
     * constructor that can set label_status to a value other than -1.
     */
    public BookShelf(long id, String title, String subTitle, String videoUrl, String picUrl, String movieTime,
             String name, String publisher, String price, String unlockiconUrl,String lockIconUrl,int videoId,long videoCount,int status,
             long typeId, String unitDescription, long unitLevel, int resourceType,int fileType,int label_status) {

        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.videoUrl = videoUrl;
        this.picUrl = picUrl;
        this.movieTime = movieTime;
        this.name = name;
        this.publisher = publisher;
        this.price = price;
        this.unlockiconUrl = unlockiconUrl;
        this.lockIconUrl=lockIconUrl;
        this.videoId=videoId;
        this.videoCount=videoCount;
        this.status=status;
        this.typeId = typeId;
        this.unitDescription = unitDescription;
        this.unitLevel = unitLevel;
        this.resourceType = resourceType;
        this.fileType = fileType;
        this.label_status = label_status;
    }

    public int getLabel_status() {
        return label_status;
    }

    public void setLabel_status(int label_status) {
        this.label_status = label_status;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getUnlockiconUrl() {
        return unlockiconUrl;
    }

    public void setUnlockiconUrl(String unlockiconUrl) {
        this.unlockiconUrl = unlockiconUrl;
    }

    public String getLockIconUrl() {
        return lockIconUrl;
    }

    public void setLockIconUrl(String lockIconUrl) {
        this.lockIconUrl = lockIconUrl;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getMovieTime() {
        return movieTime;
    }

    public void setMovieTime(String movieTime) {
        this.movieTime = movieTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public String getUnitDescription() {
        return unitDescription;
    }

    public void setUnitDescription(String unitDescription) {
        this.unitDescription = unitDescription;
    }

    public long getUnitLevel() {
        return unitLevel;
    }

    public void setUnitLevel(long unitLevel) {
        this.unitLevel = unitLevel;
    }


    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * Copies eight values from curItem over the current ones and leaves every other field
     * untouched, including unitLevel and name, so it can refresh an entry that is already built.
     * curItem must not be null, or the first getter call throws a NullPointerException.
     */
    public void fromTypeBo(VideoWithTypeBo curItem) {
        this.id = curItem.getId();
        this.title = curItem.getTitle();
        this.subTitle = curItem.getSubTitle();
        this.videoUrl = curItem.getVideoUrl();
        this.picUrl = curItem.getPicUrl();
        this.movieTime = curItem.getMovieTime();
        this.videoId = curItem.getVideoId();
        this.videoCount = curItem.getVideoCount();

    }

    @Override
    public int compareTo(BookShelf another) {
        // Subtracts the other entry's unitLevel from this one's and narrows the long difference to
        // int. For example, unitLevel 3 against 5 gives -2, so the entry at level 3 sorts first;
        // equal levels give 0.
        return (int) (unitLevel - another.unitLevel);
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getAdorder() {
        return adorder;
    }

    public void setAdorder(int adorder) {
        this.adorder = adorder;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getTypecode() {
        return typecode;
    }

    public void setTypecode(int typecode) {
        this.typecode = typecode;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoSubTitle() {
        return videoSubTitle;
    }

    public void setVideoSubTitle(String videoSubTitle) {
        this.videoSubTitle = videoSubTitle;
    }

}

/*
 * Extends BaseBean with three integer counts, newGift, newLikedme and newMutualLiked. Each has a
 * getter and setter and stays 0 until set.
 */
package com.galbeto.threefan.bean;

public class NoticeBean extends BaseBean {

   private int newGift;
    private int newLikedme;
    private int newMutualLiked;

    public int getNewGift() {
        return newGift;
    }

    public void setNewGift(int newGift) {
        this.newGift = newGift;
    }

    public int getNewLikedme() {
        return newLikedme;
    }

    public void setNewLikedme(int newLikedme) {
        this.newLikedme = newLikedme;
    }

    public int getNewMutualLiked() {
        return newMutualLiked;
    }

    public void setNewMutualLiked(int newMutualLiked) {
        this.newMutualLiked = newMutualLiked;
    }
}

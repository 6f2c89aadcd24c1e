package com.rensaro.mymusic;

/**
 * An entry of the left menu (MyResources.listLeftmenu); the app shows no left menu.
 */
public class LeftMenuList {
}

package com.dradador.module.myfavorite;

/**
 * 我的收藏页：即收藏列表 MyFavoriteListFragment(列表、下拉刷新、分页和长按删除都在其中)。
 */
public class MyFavoriteFragment extends MyFavoriteListFragment {
}

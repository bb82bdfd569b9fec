package com.brinedor.ad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brinedor.homewall.Size;

/**
 * The home screen's ad wall: one house-ad card (SecondWallContainer, centred) in the container
 * that the home screen hands over. The card is added once an ad has loaded; with no ad the
 * container stays empty.
 */
public class HomeWallFactory {

    public interface HomeWallClickListener {
        void onHomeWallClicked(String url);
    }

    public interface fotoHomeWalladListener {
        void onHomeWallReceived(Size size);

        void onHomeWallLoadfailed();
    }

    public static boolean IsHomawallLoaded = false;

    private static SecondWallContainer wallView;
    private static HomeWallClickListener clickListener;
    private static fotoHomeWalladListener adListener;

    /**
     * Once an ad has loaded, the same card moves into the new container without a new request,
     * and null listeners keep the earlier ones.
     */
    public static void createHomeWallAdView(Activity activity, final FrameLayout container, int position, String config,
                                            HomeWallClickListener clickLis, fotoHomeWalladListener adLis, int maxCount) {
        if (clickLis != null) {
            clickListener = clickLis;
        }
        if (adLis != null) {
            adListener = adLis;
        }
        if (container == null) {
            return;
        }
        if (IsHomawallLoaded && wallView != null) {
            attach(container);
            return;
        }
        clearView();
        final SecondWallContainer wall = new SecondWallContainer(activity);
        wallView = wall;
        wall.changeToPosition(position, activity);
        wall.setSecondWallLisenter(new SecondWallContainer.SecondWallLisenter() {
            @Override
            public void onSecondWallLoaded(boolean isLoad) {
                if (wall != wallView) {
                    return;
                }
                IsHomawallLoaded = true;
                attach(container);
                if (adListener != null) {
                    adListener.onHomeWallReceived(new Size(wall.getWidth(), wall.getHeight()));
                }
            }

            // An image-only ad reports failure first and loaded once its image came.
            @Override
            public void onSecondWallFailed() {
                if (wall != wallView) {
                    return;
                }
                IsHomawallLoaded = false;
                if (wall.getParent() != null) {
                    ((ViewGroup) wall.getParent()).removeView(wall);
                }
                if (adListener != null) {
                    adListener.onHomeWallLoadfailed();
                }
            }

            @Override
            public void onSecondWallClicke(String url) {
                if (clickListener != null) {
                    clickListener.onHomeWallClicked(url);
                }
            }
        });
        wall.requestSecondAd(activity);
    }

    private static void attach(FrameLayout container) {
        if (wallView.getParent() != container) {
            if (wallView.getParent() != null) {
                ((ViewGroup) wallView.getParent()).removeView(wallView);
            }
            container.addView(wallView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    // One card: the pager's page and the carousel leave it as it is.
    public static void scrollToPage(int page) {
    }

    // Back on screen: the card counts an impression.
    public static void startCirclePlay() {
        if (wallView != null) {
            wallView.showInMainView();
        }
    }

    public static void stopCirclePlay() {
    }

    public static void clearView() {
        if (wallView != null && wallView.getParent() != null) {
            ((ViewGroup) wallView.getParent()).removeView(wallView);
        }
        wallView = null;
        IsHomawallLoaded = false;
    }

    // The SDK's native ads never load here (NativeAdWrapper), so there is no native view to drop.
    public static void clearNativeView() {
    }
}

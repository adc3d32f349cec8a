package com.ralrolio.lcgj.view.release.card;

/**
 * One of my released cards that is being delivered (status 4).
 */
public class GradCardDeliveryDetailsActivity extends GradCardSubmittedDetailActivity {
}

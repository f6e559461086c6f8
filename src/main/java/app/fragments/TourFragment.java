/*
 * Shows a carousel of aurora tours one at a time, with arrows to step through them, a button that
 * opens the current tour's web page, and a share menu item that sends its link. onViewCreated
 * builds the tour list once, choosing which tours appear and in what order from the country code.
 * It then wires the arrows and the button and shows the tour at the kept index. showPrevious and
 * showNext move that index and toggle the arrows, and both hand drawing to showTour, which also
 * picks the picture from the tour's link. The list and index live on the fragment instance, while
 * the view fields exist only between onCreateView and onDestroyView.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.aurora.LocationHelper;

import com.evlalor.myauroraforecast.R;
import com.evlalor.myauroraforecast.models.Tour;

import java.util.ArrayList;

/**
 * Keeps its tour list and position on the instance, so they outlive any single view hierarchy,
 * while all view references are rebuilt each time a view is created.
 */
public class TourFragment extends Fragment {

    /**
     * Built once in onViewCreated and kept for the life of the fragment instance, so a view
     * recreated from the back stack reuses the same list instead of reading the country again; it
     * holds three or six entries depending on the branch taken.
     */
    private ArrayList<Tour> tours;
    /**
     * Position of the tour on screen, starting at 0. It stays a valid index into tours because
     * only showPrevious and showNext move it and both check the bounds first; it survives view
     * recreation together with tours.
     */
    private int tourIndex;

    private View rootView;

    /**
     * These view fields are non-null only between onCreateView and onDestroyView; showTour and the
     * arrow methods use them without null checks, so they must only run while a view exists.
     */
    private ImageView tourImage;
    private ImageView previousButton;
    private ImageView nextButton;

    private TextView titleText;
    private TextView descriptionText;

    private Button tourButton;

    /**
     * Host activity, stored by either onAttach overload and cleared again in onDestroy.
     */
    private Activity attachedActivity;

    /**
     * Writes the tour at the given index into the title, description and picture views and stores
     * the index, so the field and the screen stay in step even when a caller passes the index
     * directly. An index outside tours throws IndexOutOfBoundsException.
     */
    private void showTour(int tourIndex) {
        Tour tour = tours.get(tourIndex);
        titleText.setText(tour.getTourTitle());
        descriptionText.setText(tour.getTourDescription());
        this.tourIndex = tourIndex;

        // The picture is chosen by substring match on the link, testing in this order and taking
        // the first hit. For example a link carrying id=10 fails the tests for 7 and 11 and gets
        // the tour10 image, while the ids 1, 4, 5 and 6 used in this class match no test and fall
        // through to tour1.
        if (tour.getUrl().contains("id=7")) {
            tourImage.setImageResource(R.drawable.tour7);
        } else if (tour.getUrl().contains("id=11")) {
            tourImage.setImageResource(R.drawable.tour11);
        } else if (tour.getUrl().contains("id=10")) {
            tourImage.setImageResource(R.drawable.tour10);
        } else if (tour.getUrl().contains("id=12")) {
            tourImage.setImageResource(R.drawable.tour12);
        } else if (tour.getUrl().contains("id=13")) {
            tourImage.setImageResource(R.drawable.tour13);
        } else {
            tourImage.setImageResource(R.drawable.tour1);
        }
    }

    /**
     * Offers the current tour's link as plain text through the system chooser, with the subject
     * taken from a string resource. Both the share menu item and the tour button's failure path
     * call this.
     */
    private void shareTour() {
        // Any exception, such as no app accepting the intent, is printed and swallowed, so a
        // failed share leaves the screen as it was.
        try {
            Tour tour = tours.get(tourIndex);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tour_title));
            sendIntent.putExtra(Intent.EXTRA_TEXT, tour.getUrl());
            // Wrapping the intent in a chooser makes the system ask for the target app each time
            // instead of using a remembered default.
            startActivity(Intent.createChooser(sendIntent, getString(R.string.tour_share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back one tour unless already at the first. With three tours, index 1 becomes 0, that
     * tour is shown and the previous arrow is hidden; at index 0 the index is left unchanged.
     */
    public void showPrevious() {
        if (tourIndex > 0) {
            tourIndex--;
            showTour(tourIndex);
            if (tourIndex == 0)
                previousButton.setVisibility(View.INVISIBLE);
        }
        // Runs even when the index did not move: after a backward step, or at the first of the
        // several tours built here, a later tour always exists, so the next arrow is shown.
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Steps forward one tour unless already at the last. With three tours, index 1 becomes 2,
     * which equals size minus 1, so the next arrow is hidden; at index 2 nothing moves.
     */
    public void showNext() {
        if (tourIndex < tours.size() - 1) {
            tourIndex++;
            showTour(tourIndex);
            if (tourIndex == tours.size() - 1)
                nextButton.setVisibility(View.INVISIBLE);
        }
        // Set unconditionally for the same reason as in showPrevious: after moving forward, or
        // sitting at the last of several tours, an earlier tour always exists.
        previousButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            this.attachedActivity = (Activity) context;
    }

    /**
     * Called only because onViewCreated turns on setHasOptionsMenu; it adds the share item whose
     * id onOptionsItemSelected checks.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the layout without attaching it, since the fragment manager adds the returned view
     * to the container itself, and caches the child views the other methods use. Tour content is
     * filled in later, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tours,
                container, false);
        titleText = rootView.findViewById(R.id.tourTitle);
        descriptionText = rootView.findViewById(R.id.tourDescription);
        tourImage = rootView.findViewById(R.id.tourImage);
        previousButton = rootView.findViewById(R.id.left);
        nextButton = rootView.findViewById(R.id.right);
        tourButton = rootView.findViewById(R.id.tourButton);
        return rootView;
    }

    /**
     * Runs when the fragment instance itself is going away, after its view is gone; the tour list
     * and index are not reset here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        attachedActivity = null;
    }

    /**
     * Clears every cached view so a fragment kept on the back stack does not hold on to the
     * destroyed hierarchy. tours and tourIndex stay, so the next onViewCreated returns to the same
     * tour; nothing may touch these fields until onCreateView runs again.
     */
    @Override
    public void onDestroyView() {
        rootView = null;
        titleText = null;
        descriptionText = null;
        tourImage = null;
        tourButton = null;
        previousButton = null;
        nextButton = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            shareTour();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);

        // This null check limits list building to the first view of this instance; a recreated
        // view reuses the existing list and index.
        if (tours == null) {
            tours = new ArrayList<>();

            // The language value comes from string resources and is appended as the l parameter of
            // every link, so the linked pages follow the app's resource locale.
            String tourLang = getString(R.string.tour_language);

            // The tours offered and their order depend on the user's country
            String countryCode = LocationHelper.getCountryCode();
            // A missing code becomes the empty string, which matches no country test below and so
            // selects the default list at the end.
            if (countryCode == null)
                countryCode = "";

            // Iceland gets three tours whose titles and descriptions come from string resources;
            // their ids 4, 5 and 6 are not among those showTour tests, so all three show the
            // default picture.
            if (countryCode.equals("IS")) {
                Tour iceland1 = new Tour();
                iceland1.setTourTitle(getString(R.string.tour_title_4));
                iceland1.setTourDescription(getString(R.string.tour_description_4));
                iceland1.setUrl("https://aurora-tours.example/tours/?id=4&l=" + tourLang);

                Tour iceland2 = new Tour();
                iceland2.setTourTitle(getString(R.string.tour_title_5));
                iceland2.setTourDescription(getString(R.string.tour_description_5));
                iceland2.setUrl("https://aurora-tours.example/tours/?id=5&l=" + tourLang);

                Tour iceland3 = new Tour();
                iceland3.setTourTitle(getString(R.string.tour_title_6));
                iceland3.setTourDescription(getString(R.string.tour_description_6));
                iceland3.setUrl("https://aurora-tours.example/tours/?id=6&l=" + tourLang);

                tours.add(iceland1);
                tours.add(iceland2);
                tours.add(iceland3);
            } else if (countryCode.equals("SE")) {
                // Sweden, Norway and Finland each get the same three tours with ids 12, 10 and 7,
                // in a different order per country; here the order is 12, 10, 7.
                Tour sweden1 = new Tour();
                sweden1.setTourTitle("Aurora Tours in Abisko, Sweden");
                sweden1.setTourDescription("Nordic Sky Expeditions is the leader in helping guests experience and photograph the aurora in Abisko National Park. We offer a range of exciting adventures such as our Ultimate Aurora Photo Adventure, Abisko Aurora Chase, Explore the Icehotel and many more. We are proud of the fact that we have earned us over 2000 five-star reviews on Tripadvisor for our tours \u2013 more than all of our competitors combined! Experience the northern lights with the most respected aurora photo tour provider in Lapland!");
                sweden1.setUrl("https://aurora-tours.example/tours/?id=12&l=" + tourLang);

                Tour sweden2 = new Tour();
                sweden2.setTourTitle("Exclusive northern light tour in Troms\u00f8 with Polar Trail");
                sweden2.setTourDescription("Join us in Troms\u00f8 for an unforgettable Northern Lights chase by bus, to several private cozy camps! From October to March, we travel in search of clear skies, achieving an impressive 85% success rate last seasons. Enjoy the journey with a professional English-speaking guide, a local bus driver, warm shelters with toilets, thermal winter suits, hot drinks, tripods, hearty soup or stew, a sweet local Norwegian treat and free photos of your experience with the northern lights in the background.");
                sweden2.setUrl("https://aurora-tours.example/tours/?id=10&l=" + tourLang);

                Tour sweden3 = new Tour();
                sweden3.setTourTitle("Spectacular Aurora Hunt in Norway");
                sweden3.setTourDescription("This trip is to the wilderness of the north, on a quest for the best spot to see the Aurora. We will drive away from the Troms\u00f8 city lights to different destinations. In the region there are many different microclimates, so you can find clear skies even when it is cloudy in Troms\u00f8. While waiting for their appearance, we can make a bonfire, have a warm home-made meal and enjoy the amazing northern lights in the sky.");
                sweden3.setUrl("https://aurora-tours.example/tours/?id=7&l=" + tourLang);

                tours.add(sweden1);
                tours.add(sweden2);
                tours.add(sweden3);
            } else if (countryCode.equals("NO")) {
                // Same three tours as for Sweden, reordered for Norway as 10, 7, 12.
                Tour norway1 = new Tour();
                norway1.setTourTitle("Exclusive northern light tour in Troms\u00f8 with Polar Trail");
                norway1.setTourDescription("Join us in Troms\u00f8 for an unforgettable Northern Lights chase by bus, to several private cozy camps! From October to March, we travel in search of clear skies, achieving an impressive 85% success rate last seasons. Enjoy the journey with a professional English-speaking guide, a local bus driver, warm shelters with toilets, thermal winter suits, hot drinks, tripods, hearty soup or stew, a sweet local Norwegian treat and free photos of your experience with the northern lights in the background.");
                norway1.setUrl("https://aurora-tours.example/tours/?id=10&l=" + tourLang);

                Tour norway2 = new Tour();
                norway2.setTourTitle("Spectacular Aurora Hunt in Norway");
                norway2.setTourDescription("This trip is to the wilderness of the north, on a quest for the best spot to see the Aurora. We will drive away from the Troms\u00f8 city lights to different destinations. In the region there are many different microclimates, so you can find clear skies even when it is cloudy in Troms\u00f8. While waiting for their appearance, we can make a bonfire, have a warm home-made meal and enjoy the amazing northern lights in the sky.");
                norway2.setUrl("https://aurora-tours.example/tours/?id=7&l=" + tourLang);

                Tour norway3 = new Tour();
                norway3.setTourTitle("Aurora Tours in Abisko, Sweden");
                norway3.setTourDescription("Nordic Sky Expeditions is the leader in helping guests experience and photograph the aurora in Abisko National Park. We offer a range of exciting adventures such as our Ultimate Aurora Photo Adventure, Abisko Aurora Chase, Explore the Icehotel and many more. We are proud of the fact that we have earned us over 2000 five-star reviews on Tripadvisor for our tours \u2013 more than all of our competitors combined! Experience the northern lights with the most respected aurora photo tour provider in Lapland!");
                norway3.setUrl("https://aurora-tours.example/tours/?id=12&l=" + tourLang);

                tours.add(norway1);
                tours.add(norway2);
                tours.add(norway3);
            } else if (countryCode.equals("FI")) {
                // Same three tours again, reordered for Finland as 10, 12, 7.
                Tour finland1 = new Tour();
                finland1.setTourTitle("Exclusive northern light tour in Troms\u00f8 with Polar Trail");
                finland1.setTourDescription("Join us in Troms\u00f8 for an unforgettable Northern Lights chase by bus, to several private cozy camps! From October to March, we travel in search of clear skies, achieving an impressive 85% success rate last seasons. Enjoy the journey with a professional English-speaking guide, a local bus driver, warm shelters with toilets, thermal winter suits, hot drinks, tripods, hearty soup or stew, a sweet local Norwegian treat and free photos of your experience with the northern lights in the background.");
                finland1.setUrl("https://aurora-tours.example/tours/?id=10&l=" + tourLang);

                Tour finland2 = new Tour();
                finland2.setTourTitle("Aurora Tours in Abisko, Sweden");
                finland2.setTourDescription("Nordic Sky Expeditions is the leader in helping guests experience and photograph the aurora in Abisko National Park. We offer a range of exciting adventures such as our Ultimate Aurora Photo Adventure, Abisko Aurora Chase, Explore the Icehotel and many more. We are proud of the fact that we have earned us over 2000 five-star reviews on Tripadvisor for our tours \u2013 more than all of our competitors combined! Experience the northern lights with the most respected aurora photo tour provider in Lapland!");
                finland2.setUrl("https://aurora-tours.example/tours/?id=12&l=" + tourLang);

                Tour finland3 = new Tour();
                finland3.setTourTitle("Spectacular Aurora Hunt in Norway");
                finland3.setTourDescription("This trip is to the wilderness of the north, on a quest for the best spot to see the Aurora. We will drive away from the Troms\u00f8 city lights to different destinations. In the region there are many different microclimates, so you can find clear skies even when it is cloudy in Troms\u00f8. While waiting for their appearance, we can make a bonfire, have a warm home-made meal and enjoy the amazing northern lights in the sky.");
                finland3.setUrl("https://aurora-tours.example/tours/?id=7&l=" + tourLang);

                tours.add(finland1);
                tours.add(finland2);
                tours.add(finland3);
            } else if (countryCode.equals("US") || countryCode.equals("CA")) {
                // The United States and Canada share one list of six tours, in the order 13, 11,
                // 1, 10, 7, 12, leading with the two whose ids are 13 and 11.
                Tour usa1 = new Tour();
                usa1.setTourTitle("Fairbanks Northern Lights Tour");
                usa1.setTourDescription("Experience the magic of the northern lights in the heart of Alaska\u2019s wild beauty with Boreal Glow Tours. Departing from Fairbanks, choose the aurora tour that is best for you! With knowledgeable local guides and carefully chosen viewing locations, these Northern Lights tours invite you to slow down, step away from city lights, and immerse yourself in the quiet wonder of the Far North. Make it even more special with an exclusive 5% off by entering the code 'MyAuroraForecast' at checkout.");
                usa1.setUrl("https://aurora-tours.example/tours/?id=13&l=" + tourLang);

                Tour usa2 = new Tour();
                usa2.setTourTitle("Yukon Aurora Borealis Tour");
                usa2.setTourDescription("To the north an eerie, sulphurous-green sheen begins to ripple into the night sky, arcing itself into an ebb and flow. Slowly growing, it suddenly bursts across the full expanse of the night sky, waving and dancing as if it were happy. Viewings of the spectacular and mystical Northern Lights are commonplace in the Yukon, and most often take place just outside of the city. Here, a heated, cozy cabin or wall tent is available for your comfort.");
                usa2.setUrl("https://aurora-tours.example/tours/?id=11&l=" + tourLang);

                Tour usa3 = new Tour();
                usa3.setTourTitle(getString(R.string.tour_title_4));
                usa3.setTourDescription(getString(R.string.tour_description_4));
                usa3.setUrl("https://aurora-tours.example/tours/?id=1&l=" + tourLang);

                Tour usa4 = new Tour();
                usa4.setTourTitle("Exclusive northern light tour in Troms\u00f8 with Polar Trail");
                usa4.setTourDescription("Join us in Troms\u00f8 for an unforgettable Northern Lights chase by bus, to several private cozy camps! From October to March, we travel in search of clear skies, achieving an impressive 85% success rate last seasons. Enjoy the journey with a professional English-speaking guide, a local bus driver, warm shelters with toilets, thermal winter suits, hot drinks, tripods, hearty soup or stew, a sweet local Norwegian treat and free photos of your experience with the northern lights in the background.");
                usa4.setUrl("https://aurora-tours.example/tours/?id=10&l=" + tourLang);

                Tour usa5 = new Tour();
                usa5.setTourTitle("Spectacular Aurora Hunt in Norway");
                usa5.setTourDescription("This trip is to the wilderness of the north, on a quest for the best spot to see the Aurora. We will drive away from the Troms\u00f8 city lights to different destinations. In the region there are many different microclimates, so you can find clear skies even when it is cloudy in Troms\u00f8. While waiting for their appearance, we can make a bonfire, have a warm home-made meal and enjoy the amazing northern lights in the sky.");
                usa5.setUrl("https://aurora-tours.example/tours/?id=7&l=" + tourLang);

                Tour usa6 = new Tour();
                usa6.setTourTitle("Aurora Tours in Abisko, Sweden");
                usa6.setTourDescription("Nordic Sky Expeditions is the leader in helping guests experience and photograph the aurora in Abisko National Park. We offer a range of exciting adventures such as our Ultimate Aurora Photo Adventure, Abisko Aurora Chase, Explore the Icehotel and many more. We are proud of the fact that we have earned us over 2000 five-star reviews on Tripadvisor for our tours \u2013 more than all of our competitors combined! Experience the northern lights with the most respected aurora photo tour provider in Lapland!");
                usa6.setUrl("https://aurora-tours.example/tours/?id=12&l=" + tourLang);

                tours.add(usa1);
                tours.add(usa2);
                tours.add(usa3);
                tours.add(usa4);
                tours.add(usa5);
                tours.add(usa6);
            } else {
                // Every other country, including an unknown one, gets the same six tours as the
                // United States and Canada in another order: 10, 1, 12, 13, 11, 7.
                Tour all1 = new Tour();
                all1.setTourTitle("Exclusive northern light tour in Troms\u00f8 with Polar Trail");
                all1.setTourDescription("Join us in Troms\u00f8 for an unforgettable Northern Lights chase by bus, to several private cozy camps! From October to March, we travel in search of clear skies, achieving an impressive 85% success rate last seasons. Enjoy the journey with a professional English-speaking guide, a local bus driver, warm shelters with toilets, thermal winter suits, hot drinks, tripods, hearty soup or stew, a sweet local Norwegian treat and free photos of your experience with the northern lights in the background.");
                all1.setUrl("https://aurora-tours.example/tours/?id=10&l=" + tourLang);

                Tour all2 = new Tour();
                all2.setTourTitle(getString(R.string.tour_title_4));
                all2.setTourDescription(getString(R.string.tour_description_4));
                all2.setUrl("https://aurora-tours.example/tours/?id=1&l=" + tourLang);

                Tour all3 = new Tour();
                all3.setTourTitle("Aurora Tours in Abisko, Sweden");
                all3.setTourDescription("Nordic Sky Expeditions is the leader in helping guests experience and photograph the aurora in Abisko National Park. We offer a range of exciting adventures such as our Ultimate Aurora Photo Adventure, Abisko Aurora Chase, Explore the Icehotel and many more. We are proud of the fact that we have earned us over 2000 five-star reviews on Tripadvisor for our tours \u2013 more than all of our competitors combined! Experience the northern lights with the most respected aurora photo tour provider in Lapland!");
                all3.setUrl("https://aurora-tours.example/tours/?id=12&l=" + tourLang);

                Tour all4 = new Tour();
                all4.setTourTitle("Fairbanks Northern Lights Tour");
                all4.setTourDescription("Experience the magic of the northern lights in the heart of Alaska\u2019s wild beauty with Boreal Glow Tours. Departing from Fairbanks, choose the aurora tour that is best for you! With knowledgeable local guides and carefully chosen viewing locations, these Northern Lights tours invite you to slow down, step away from city lights, and immerse yourself in the quiet wonder of the Far North. Make it even more special with an exclusive 5% off by entering the code 'MyAuroraForecast' at checkout.");
                all4.setUrl("https://aurora-tours.example/tours/?id=13&l=" + tourLang);

                Tour all5 = new Tour();
                all5.setTourTitle("Yukon Aurora Borealis Tour");
                all5.setTourDescription("To the north an eerie, sulphurous-green sheen begins to ripple into the night sky, arcing itself into an ebb and flow. Slowly growing, it suddenly bursts across the full expanse of the night sky, waving and dancing as if it were happy. Viewings of the spectacular and mystical Northern Lights are commonplace in the Yukon, and most often take place just outside of the city. Here, a heated, cozy cabin or wall tent is available for your comfort.");
                all5.setUrl("https://aurora-tours.example/tours/?id=11&l=" + tourLang);

                Tour all6 = new Tour();
                all6.setTourTitle("Spectacular Aurora Hunt in Norway");
                all6.setTourDescription("This trip is to the wilderness of the north, on a quest for the best spot to see the Aurora. We will drive away from the Troms\u00f8 city lights to different destinations. In the region there are many different microclimates, so you can find clear skies even when it is cloudy in Troms\u00f8. While waiting for their appearance, we can make a bonfire, have a warm home-made meal and enjoy the amazing northern lights in the sky.");
                all6.setUrl("https://aurora-tours.example/tours/?id=7&l=" + tourLang);

                tours.add(all1);
                tours.add(all2);
                tours.add(all3);
                tours.add(all4);
                tours.add(all5);
                tours.add(all6);
            }
        }

        // The arrows follow the kept index: on first creation it is 0, so the previous arrow
        // starts hidden.
        previousButton.setVisibility(tourIndex > 0 ? View.VISIBLE : View.INVISIBLE);
        // Every list built here has at least three entries, so on first creation the next arrow
        // starts visible; on a recreated view it is hidden only when the kept index is the last
        // one.
        nextButton.setVisibility(tourIndex < tours.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        // Listeners are attached on every run because each view creation brings new button objects
        // that have none.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevious();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        // Draws the tour at the kept index, which on a recreated view is the one the user last
        // viewed.
        showTour(tourIndex);

        // Opens the current tour's link with whatever app handles it; the tour is looked up at
        // click time, so it always follows the arrows.
        tourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Tour currentTour = tours.get(tourIndex);
                    // Uri.parse does not validate the text; a link no app can handle only fails
                    // when startActivity runs.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentTour.getUrl()));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If opening the link fails, the error is printed and the share chooser is
                    // offered instead; shareTour catches its own exceptions, so nothing escapes
                    // this handler.
                    shareTour();
                }
            }
        });
    }

    /**
     * Older form of the attach callback that takes the activity directly; it stores the same field
     * as the Context form, so attachedActivity is set whichever of the two the platform calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.attachedActivity = activity;
    }
}

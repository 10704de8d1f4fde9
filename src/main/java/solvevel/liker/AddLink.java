/*
 * Lets a signed-in user submit a Facebook post or photo link to the Parse "Post" class. Pressing
 * Show stores the typed text in linkText and clears nameIdPage. It then runs linkElaboration,
 * which pulls idLink and nameIdPage out of the URL. Only when a page part was found does
 * getLinkInformation ask the Graph API, and the callback fills idPage and namePage and reveals the
 * details area. Save runs savePost, which reads those fields, so a successful Show must come
 * first. Clear resets the inputs, and onResume sends the user to LoginActivity when no Parse user
 * is cached.
 */
package solvevel.liker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.json.JSONException;

public class AddLink extends Fragment{

    /**
     * True on the path where the page was resolved through nameIdPage, false on the "pagina" path;
     * set in getLinkInformation and read by savePost to choose the FbId format.
     */
    private boolean post;
    /**
     * Id of the post or photo, parsed from the link by linkElaboration; on the "pagina" path it is
     * replaced by the id Graph returns.
     */
    private String idLink;
    private String typeLink;
    /**
     * Page part parsed from the link. Show resets it to null before parsing, and it stays null on
     * every rejected link, which keeps Show from making any Graph request.
     */
    private String nameIdPage;
    private EditText link;
    private Button show;
    private Button save;
    private Button clear;
    private EditText title;
    private TextView linkId;
    private TextView username;
    private TextView textView3;
    private TextView textView4;
    /**
     * Graph id of the page, set only inside the request callbacks; savePost stores it as the page
     * field and as the FbId prefix.
     */
    private String idPage;
    private LinearLayout mLlayoutBottomButtons;
    /**
     * Link text captured when Show is pressed, not when Save is pressed. Later edits to the input
     * are not saved unless Clear and Show run again. savePost uses this value both for the
     * duplicate check and as the stored link.
     */
    private String linkText;

    /**
     * Page name from the Graph reply, stored as pageName by savePost.
     */
    private String namePage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Widgets are looked up later, in onActivityCreated, once getView() returns this inflated
        // layout.
        View v = inflater.inflate(R.layout.add_link, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Widgets are bound and listeners attached only when the network check passes. Otherwise
        // every widget field stays null and none of the buttons gets a listener until the fragment
        // is created again.
        if (((Home)getActivity()).netCheck()) {


            link = (EditText) getView().findViewById(R.id.link);
            linkId = (TextView) getView().findViewById(R.id.linkId);
            username = (TextView) getView().findViewById(R.id.username);
            show = (Button) getView().findViewById(R.id.show);
            mLlayoutBottomButtons = (LinearLayout) getView().findViewById(R.id.mLlayoutBottomButtons);
            save = (Button) getView().findViewById(R.id.save);
            clear = (Button) getView().findViewById(R.id.clear);
            title = (EditText) getView().findViewById(R.id.title);
            textView3 = (TextView) getView().findViewById(R.id.textView3);
            textView4 = (TextView) getView().findViewById(R.id.textView4);


            show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Home)getActivity()).netCheck()) {
                        link.clearFocus();
                        title.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(link.getWindowToken(), 0);
                        // linkText is captured and nameIdPage cleared before parsing, so a page
                        // part left over from an earlier link cannot trigger a request for the new
                        // one.
                        setLinkText(link.getText().toString());
                        setNameIdPage(null);
                        linkElaboration();
                        // linkElaboration has already shown a toast for any link it rejects, so
                        // here a null result simply stops the flow without a second message.
                        if (getNameIdPage() != null)
                            getLinkInformation();
                    } else
                        Toast.makeText(getActivity(),"Connection expired, try again",Toast.LENGTH_LONG).show();
                }
            });

            link.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The keyboard follows focus: shown on gain and hidden on loss. The Show, Save
                    // and Clear handlers clear focus, and this listener then closes the keyboard.
                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing focus and requesting it again makes onFocusChange fire with
                    // hasFocus true even when the field already had focus, so each tap reopens the
                    // keyboard.
                    link.clearFocus();
                    link.requestFocus();
                }
            });


            title.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same clear-then-request toggle as for link, so a tap on the title reopens
                    // the keyboard.
                    title.requestLayout();
                    title.clearFocus();
                    title.requestFocus();
                }
            });

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Home)getActivity()).netCheck()) {
                        link.clearFocus();
                        title.clearFocus();
                        // Only the title is checked here; the ids used by savePost come from the
                        // last successful Show.
                        if (title.getText().length() > 0) {
                            savePost();
                        } else {
                            Toast.makeText(getActivity(), "Title required", Toast.LENGTH_LONG).show();
                        }
                    } else
                        Toast.makeText(getActivity(),"Connection expired, try again",Toast.LENGTH_LONG).show();
                }
            });

            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    link.clearFocus();
                    title.clearFocus();
                    clearAll();
                }
            });
        }
        else
            Toast.makeText(getActivity(),"Connection expired, try again",Toast.LENGTH_LONG).show();

    }




    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume: whenever no Parse user is cached, the fragment hands over to
        // LoginActivity.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if ( currentUser == null ) {
            startLoginActivity();
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // CLEAR_TOP closes activities stacked above an existing LoginActivity in the task;
        // NEW_TASK lets the intent start outside the current task when needed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    /**
     * Resolves the page and reveals the details. For any nameIdPage other than the literal
     * "pagina", it requests /{nameIdPage} and keeps idLink from the URL, so the post is later
     * saved with FbId page_post. For "pagina" it sets post to false and delegates to updateInfo,
     * which requests /{idLink} instead.
     */
    public void getLinkInformation() {

      if(!"pagina".equals(getNameIdPage())) {
          GraphRequest request = new GraphRequest(
                  AccessToken.getCurrentAccessToken(),
                  "/" + getNameIdPage(),
                  null,
                  HttpMethod.GET,
                  new GraphRequest.Callback() {
                      public void onCompleted(GraphResponse response) {
                          // A reply without a JSON body but with an error means Graph rejected the
                          // id and the user is told so; a reply with neither changes nothing.
                          if (response.getJSONObject() != null) {
                              String id = new String();
                              String name = new String();
                              try {
                                  // JSONObject.getString throws JSONException when the key is
                                  // missing. A reply without id or name therefore jumps to the
                                  // catch before the widgets below are updated, and the details
                                  // stay hidden.
                                  if (response.getJSONObject().getString("id") != null) {
                                      id = response.getJSONObject().getString("id");
                                      setIdPage(id);
                                  }
                                  if (response.getJSONObject().getString("name") != null) {
                                      name = response.getJSONObject().getString("name");
                                      username.setText(name);
                                      setNamePage(name);
                                  }
                                  // linkId shows the post id taken from the URL, not the page id
                                  // just received.
                                  linkId.setText(getIdLink());
                                  clear.setEnabled(true);
                                  // Show stays disabled after success, so the fields read by
                                  // savePost cannot be replaced until Clear re-enables it.
                                  show.setEnabled(false);
                                  setVisibilityLayout(View.VISIBLE);
                              } catch (JSONException e) {
                                  Log.d("Culo", "Error parsing returned user data. " + e);
                              }
                          } else if (response.getError() != null) {
                              Log.d("Culo", "Some other error: " + response.getError());
                              Toast.makeText(getActivity(), "Invalid link. You have to copy the link of single post or photo. See the instructions",Toast.LENGTH_LONG).show();
                          }
                      }
                  }
          );
          Bundle parameters = new Bundle();
          // Only id and name are requested, which is all the callback reads.
          parameters.putString("fields", "id,name");
          request.setParameters(parameters);
          request.executeAsync();
          // Set right after the request is queued, before its callback runs; savePost reads it
          // only later, when Save is pressed.
          setPost(true);
      }
        else {
          setPost(false);
          updateInfo();
      }

    }


    /**
     * Looks up /{idLink} directly for the "pagina" path. The returned id becomes both idLink and
     * idPage, so savePost stores the same value in fbUniqueId, page and FbId.
     */
    private void updateInfo() {
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + getIdLink(),
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        if (response.getJSONObject() != null) {
                            String id = new String();
                            String name = new String();
                            try {
                                if (response.getJSONObject().getString("id") != null) {
                                    id = response.getJSONObject().getString("id");
                                    setIdLink(id);
                                    setIdPage(id);
                                }
                                if (response.getJSONObject().getString("name") != null) {
                                    name = response.getJSONObject().getString("name");
                                    username.setText(name);
                                    setNamePage(name);

                                }
                                // Unlike getLinkInformation, linkId here shows the id Graph
                                // returned.
                                linkId.setText(getIdLink());
                                clear.setEnabled(true);
                                show.setEnabled(false);
                                setVisibilityLayout(View.VISIBLE);
                            } catch (JSONException e) {
                                Log.d("Culo", "Error parsing returned user data. " + e);
                            }


                        } else if (response.getError() != null) {
                            Log.d("Culo", "Some other error: " + response.getError());
                            Toast.makeText(getActivity(), "Invalid link. You have to copy the link of single post or photo. See the instructions",Toast.LENGTH_LONG).show();
                        }

                    }

                }
        );
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();

    }


    /**
     * Save and Clear are disabled for the whole round trip, so a second tap cannot queue another
     * save. The error paths turn both back on, while the duplicate path re-enables only Clear,
     * leaving Save disabled.
     */
    private void savePost() {
        save.setEnabled(false);
        clear.setEnabled(false);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Post");
        // Duplicates are found by exact match on the stored link text, so the same post reached
        // through a different URL form is not detected.
        query.whereEqualTo("link", getLinkText());
        query.countInBackground(new CountCallback() {
            public void done(int i, ParseException e) {
                Log.d("Culo", "Some other error: "+i);
                if (e != null) {
                    Toast.makeText(getActivity(), "Connection expired, try again", Toast.LENGTH_LONG).show();
                    save.setEnabled(true);
                    clear.setEnabled(true);
                } else if (i > 0) {
                    Toast.makeText(getActivity(), "Link already added", Toast.LENGTH_SHORT).show();
                    // Only linkText is blanked; the input field keeps its text until Clear.
                    setLinkText("");
                    clear.setEnabled(true);
                } else {
                    Log.d("Culo", "Some other error: else");
                    ParseObject post = new ParseObject("Post");
                    post.put("fbUniqueId", getIdLink());
                    // With post true, FbId joins the page and post ids: idPage 111 and idLink 222
                    // give "111_222". On the "pagina" path it is the id alone.
                    if(isPost())
                        post.put("FbId", getIdPage() + "_" + getIdLink());
                    else
                        post.put("FbId", getIdLink());
                    post.put("page", getIdPage());
                    // The credits, visualization and likes counters start at zero.
                    post.put("credits", 0);
                    post.put("visualization", 0);
                    // Owner and location come from fields of the current Parse user.
                    // CreditsFragment finds a user's posts by matching createdBy against the same
                    // FacebookId field.
                    post.put("createdBy", ParseUser.getCurrentUser().getString("FacebookId"));
                    post.put("pageName", getNamePage());
                    post.put("title", title.getText().toString());
                    post.put("likes", 0);
                    post.put("link", getLinkText());
                    post.put("location", ParseUser.getCurrentUser().getString("country"));

                    Log.d("Culo", post.getString("page") + " " +
                            post.getString("createdBy") + " " +
                            post.getString("pageName") + " " +
                            post.getString("title") + " " +
                            post.getString("link") + " " +
                            post.getString("location"));
                    post.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // On success the screen moves to PostList; on failure the buttons are
                            // re-enabled so the user can retry.
                            if (e == null)
                                goToPostList();
                            else {
                                Toast.makeText(getActivity(), "Connection expired, try again", Toast.LENGTH_LONG).show();
                                save.setEnabled(true);
                                clear.setEnabled(true);
                            }
                        }
                    });
                }
            }
        });
    }


    private String getIdPage() {
        return idPage;
    }

    private void setIdPage(String idPage) {
        this.idPage = idPage;
    }

    private String getIdLink() {
        return idLink;
    }

    private void setIdLink(String idLink) {
        this.idLink = idLink;
    }

    private String getTypeLink() {
        return typeLink;
    }

    private void setTypeLink(String typeLink) {
        this.typeLink = typeLink;
    }

    private String getNameIdPage() {
        return nameIdPage;
    }

    private void setNameIdPage(String nameIdPage) {
        this.nameIdPage = nameIdPage;
    }

    private String getNamePage() {
        return namePage;
    }

    private void setNamePage(String namePage) {
        this.namePage = namePage;
    }

    private boolean isPost() {
        return post;
    }

    private void setPost(boolean post) {
        this.post = post;
    }


    /**
     * Parses the typed URL into idLink and nameIdPage without any network access. It picks a case
     * by substring in this order: story.php, photos, photo.php, then anything else, which is
     * rejected. Every rejection shows the same toast and sets neither field. Parameters are taken
     * by position, not by name, so their order in the URL decides which value is which.
     */
    private void linkElaboration() {
        if(link.getText().length() > 0) {
            String[] array;
            String query;

            String s = link.getText().toString();

            // Example: a link ending in story.php?story_fbid=222&id=111 leaves
            // "?story_fbid=222&id=111" after the split. Splitting that on & and then = gives
            // idLink 222 from the first parameter and nameIdPage 111 from the second.
            if (s.contains("story.php")) {
                //caso formato mobile contenuto
                array = s.split("story.php?");
                if (array.length < 2) {
                    Toast.makeText(getActivity(), "Invalid link. You have to copy the link of single post or photo. See the instructions", Toast.LENGTH_LONG).show();
                } else {
                    query = array[1];

                    array = query.split("&");

                    if(array.length > 1) {
                        setNameIdPage(array[1].split("=")[1]);
                        setIdLink(array[0].split("=")[1]);
                    } else
                        Toast.makeText(getActivity(), "Invalid link. You have to copy the link of single post or photo. See the instructions", Toast.LENGTH_LONG).show();
                }
            } else if (s.contains("photos")) {
                //caso formato foto aperta in finestra dedicata
                array = s.split("photos/");
                if (array.length < 2) {
                    Toast.makeText(getActivity(), "Invalid link. You have to copy the link of single post or photo. See the instructions", Toast.LENGTH_LONG).show();
                } else {
                    query = array[1];

                    array = query.split("/");

                    // Example: a link containing photos/a.10.20.111/222/ splits into "a.10.20.111"
                    // and "222". idLink becomes 222 and nameIdPage becomes the fourth
                    // dot-separated piece, 111. Links with fewer slashes or dots are rejected.
                    if(array.length > 1 && array[0].split("\\.").length > 3) {
                        setIdLink(array[1]);
                        setNameIdPage(array[0].split("\\.")[3]);
                    } else
                        Toast.makeText(getActivity(), "Invalid link. You have to copy the link of single post or photo. See the instructions", Toast.LENGTH_LONG).show();
                }

            } else if (s.contains("photo.php")) {
                //caso formato foto da mobile
                array = s.split("photo.php?");
                if (array.length < 2) {
                    Toast.makeText(getActivity(), "Invalid link. You have to copy the link of single post or photo. See the instructions", Toast.LENGTH_LONG).show();
                } else {
                    query = array[1];

                    array = query.split("&");

                    // Same positional parsing as the story.php case, again with the post id first:
                    // photo.php?fbid=222&id=111 gives idLink 222 and nameIdPage 111.
                    if(array.length > 1) {
                        setIdLink(array[0].split("=")[1]);
                        setNameIdPage(array[1].split("=")[1]);
                    } else
                        Toast.makeText(getActivity(), "Invalid link. You have to copy the link of single post or photo. See the instructions", Toast.LENGTH_LONG).show();
                }
            } else {
                //caso post o pagina semplice: da verificare se no foto da desktop
                if (s.split("/").length > 3) {
                    Toast.makeText(getActivity(), "Invalid link. You have to copy the link of single post or photo. See the instructions", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), "Invalid link. You have to copy the link of single post or photo. See the instructions", Toast.LENGTH_LONG).show();

            }
        } else
            Toast.makeText(getActivity(), "Invalid link. You have to copy the link of single post or photo. See the instructions", Toast.LENGTH_LONG).show();
    }

    /**
     * Resets the inputs and re-enables Show. idLink, idPage, namePage and post keep their values;
     * the next successful Show overwrites them.
     */
    private void clearAll() {
        link.setText("");
        title.setText("");
        show.setEnabled(true);
        clear.setEnabled(false);
        setVisibilityLayout(View.INVISIBLE);
    }

    /**
     * Shows or hides the details area together with the title input and the Save button as one
     * unit. The Graph callbacks pass VISIBLE, while clearAll and goToPostList pass INVISIBLE.
     */
    private void setVisibilityLayout(int visibilityParam) {
        linkId.setVisibility(visibilityParam);
        textView3.setVisibility(visibilityParam);
        textView4.setVisibility(visibilityParam);
        username.setVisibility(visibilityParam);
        title.setVisibility(visibilityParam);
        save.setVisibility(visibilityParam);
        mLlayoutBottomButtons.setVisibility(visibilityParam);
    }


    /**
     * After a successful save, replaces whatever fills R.id.frame with a new PostList.
     */
    private void goToPostList() {
        setVisibilityLayout(View.INVISIBLE);
        Fragment fragmentadd = new PostList();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragmentadd);
        fragmentTransaction.commit();
    }


    public String getLinkText() {
        return linkText;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }
}

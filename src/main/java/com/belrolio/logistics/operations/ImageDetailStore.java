/*
 * Keeps a list of ImageDetail as one JSON string in the IMAGE_DETAIL pref. Each add or remove
 * reads the whole list, changes it and writes it all back, and every method is synchronized on the
 * class so these read-modify-write steps do not interleave within this class.
 */
package com.belrolio.logistics.operations;

import com.google.gson.Gson;
import com.belrolio.logistics.model.ImageDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ImageDetailStore {
  public static synchronized void addImageDetail(ImageDetail imageDetail) {
    List<ImageDetail> imageDetails = getImageDetails();
    // An empty pref string parses to null with Gson, so the first add starts a new list.
    if (imageDetails == null) {
      imageDetails = new ArrayList<>();
    }
    imageDetails.add(imageDetail);
    saveImageDetails(imageDetails);
  }

  public static synchronized List<ImageDetail> getImageDetails() {
    Gson gson = new Gson();
    Type type = new com.google.gson.reflect.TypeToken<List<ImageDetail>>() {}.getType();
    String json = PrefsStore.getStringPref("IMAGE_DETAIL", "");
    return gson.fromJson(json, type);
  }

  public static synchronized void removeImageDetail(ImageDetail imageDetail) {
    List<ImageDetail> imageDetails = getImageDetails();
    ListIterator<ImageDetail> iterator = imageDetails.listIterator();
    while(iterator.hasNext()) {
      ImageDetail detail = iterator.next();
      // Matches by image name and removes only the first match.
      if(detail.getImageName().equals(imageDetail.getImageName())) {
        iterator.remove();
        break;
      }
    }

    saveImageDetails(imageDetails);
  }

  private static synchronized void saveImageDetails(List<ImageDetail> imageDetails) {
    Gson gson = new Gson();
    String json = gson.toJson(imageDetails);
    PrefsStore.putStringPref("IMAGE_DETAIL", json);
  }
}

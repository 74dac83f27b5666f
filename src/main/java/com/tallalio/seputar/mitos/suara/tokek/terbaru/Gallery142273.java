/*
 * Shows a scrolling grid of photos bundled in the app's assets and lets the user open, share, or
 * set one as wallpaper. onCreate sizes square thumbnails from the display and attaches
 * PhotoAdapter, which binds each cell through a shared bitmap cache. A tap starts a content
 * activity at the tapped index. A long press builds a context menu whose group id selects the
 * action and whose item id carries the adapter position; onContextItemSelected decodes both.
 * Setting a wallpaper may first request storage permission, then copies the asset to external
 * storage and offers a "Set as" chooser. WallpaperReceiver confirms success while wallpaperPending
 * is set.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery142273 extends AndromoActivity {
	protected RecyclerView recyclerView;
	PhotoAdapter adapter;
	protected RecyclerView.LayoutManager layoutManager;
	private int pendingMenuItemId;
	int permissionRequestCode;
	
	/**
	 * Holds -1 until onCreate loads the theme index, so the theme lookup runs only once per
	 * instance.
	 */
	int themeIndex = -1;
	private int lastPosition = -1;
	/**
	 * Read once at construction; it decides both whether the wallpaper menu entry appears and
	 * whether setPhotoAs does anything.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private boolean shareEnabled = true;
	/**
	 * Set just before a wallpaper stream is written and cleared by the receiver or on failure, so
	 * the success toast appears only for wallpaper changes this activity started.
	 */
	private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or
     * unregistering fails or the receiver stays registered after the activity is gone.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Edge length in pixels of each square thumbnail, computed in onCreate before the adapter
     * creates any view holder that reads it.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    // 0 = list, 1 = grid
    private int layoutType = 1;
    
    /**
     * Static, so one helper is shared by every instance of this activity for the
     * parent-reachability check.
     */
    private static AndromoActivity.ParentHelper activityHelper = new AndromoActivity.ParentHelper();
    
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}	

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery142273_activity_title);
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Class names of the parent activities of this activity
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isParentReachable() {
		return activityHelper.checkParent(this, "material");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Register for wallpaper change events
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the layout is set up so a wallpaper change that completes while the
        // grid loads still reaches the receiver.
        registerReceiver(wallpaperReceiver, filter);
        
		// Theme
		if(themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeIndex(this);
		}
		
		setToolbarTitle(R.string.Gallery142273_activity_title);
		
    	// Recycler view
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if(recyclerView != null) {
	        // Set column count
	        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        // Picks the cell size from the shorter of one third of width or height. On a 1080x1920
	        // portrait display this gives min(360, 640) = 360.
	        this.thumbnailSize = Math.min((int)((double)display.getWidth() / 3), (int)((double)display.getHeight() / 3)); // three columns
	        // Rounds the column count up whenever the width is not an exact multiple of the cell
	        // size. On 1920x1080 landscape: 1920 / 360 = 5.33, truncated to 5, then raised to 6.
	        this.columnCount = (int) ((double)display.getWidth() / thumbnailSize);
	        if(columnCount < ((double)display.getWidth() / thumbnailSize)) {
	        	columnCount++;
	        }
	        // Recomputes the cell size so the columns fill the width exactly. Continuing the
	        // landscape example, 1920 / 6 = 320 pixels per thumbnail.
	        thumbnailSize = (int) ((double)display.getWidth() / columnCount);

			recyclerView.setHasFixedSize(true);
			// Unknown layout types fall back to a single-column list, the same as type 0.
			switch(layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
			        layoutManager = new GridLayoutManager(this, columnCount);
			        break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}
			recyclerView.setLayoutManager(layoutManager);
			
			adapter = new PhotoAdapter(this);
		
			// Spacing is added only in grid mode, so list rows sit flush.
			if(layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}
		
		// Content ad
		LinearLayout contentAdLinearLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Runs even when the recycler view is missing from the layout, so the ad area is set up
		// either way.
		AdHelper.setupContentAd(this, contentAdLinearLayout);
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
        
        // Balances the registration made in onCreate.
        unregisterReceiver(wallpaperReceiver);
	}

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected boolean isDetailActivity() {
    	// Provide indication of whether this activity is a detail "content" activity
    	return false;
    }	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
    @Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	/**
	 * An adapter for the photo grid. This provides the data for each grid element, and also loads the thumbnails as they are needed.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
        /**
         * Reads the thumbnail file names from its own array resource when the adapter is
         * constructed. The item count and the asset file for each cell both come from this array.
         */
        private final LayoutInflater inflater;
        private BitmapCache imageCache = null;
        private Context context;
        
        int photoArrayId = R.array.Gallery142273_photo_index_files;
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(photoArrayId);
        
        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // The cache comes from BitmapCache.getInstance, so thumbnails it keeps are not tied to
            // this adapter.
            imageCache = BitmapCache.getInstance(context);
        }
        
        @Override
        public int getItemCount() {
            return photoFiles.length;
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        	PhotoViewHolder thumbnailViewHolder = (PhotoViewHolder) viewHolder;
        	
        	// Load thumbnails
            if(thumbnailViewHolder != null && thumbnailViewHolder.thumbnail != null) {
                // Look through the cache for the image, otherwise queue it up for decoding
                String imagePath = "Gallery142273/gallery_774134_671848_142273/" + photoFiles[i];
                ThumbnailCallback callback = new ThumbnailCallback(thumbnailViewHolder.thumbnail, imagePath);
                // The tag is set to the path before the cache lookup and cleared only when a
                // drawable comes back at once. A non-null tag therefore marks a thumbnail still
                // waiting for its image.
                thumbnailViewHolder.thumbnail.setTag(imagePath);
                BitmapDrawable bitmapDrawable = imageCache.getBitmap(imagePath, callback);

                if(bitmapDrawable != null) {
                    thumbnailViewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    thumbnailViewHolder.thumbnail.setTag(null);
                }
            }
        }
        
        @Override public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        	// Inflates with the parent but without attaching, leaving the recycler view to add the
        	// row itself.
        	View photoIndexEntry = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
        	PhotoViewHolder viewHolder = new PhotoViewHolder(photoIndexEntry);
        	
        	return viewHolder;
        }

        /**
         * ViewHolder to support each image
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        	ImageView thumbnail = null;

            public PhotoViewHolder(View topView) {
            	super(topView);
            	topView.setOnClickListener(this);
            	// The long-press menu is hooked up only when at least one menu action is enabled,
            	// so a long press does nothing otherwise.
            	if(wallpaperEnabled || shareEnabled) {
                    topView.setOnCreateContextMenuListener(this);
                }
            	thumbnail = (ImageView) topView.findViewById(R.id.thumbnail);
            	if(thumbnail != null) {
            		// Forces every thumbnail to the square size computed in onCreate, so all cells
            		// line up in the grid.
            		thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            	}
            }
            
            public final void onClick(View topView) {
            	int position = getAdapterPosition();
            	
            	Class<?> contentClass = null;
            	try {
            		// The content activity is looked up by name at run time; if that class cannot
            		// be found, the exception is swallowed and the tap does nothing.
            		contentClass = Class.forName("com.tallalio.seputar.mitos.suara.tokek.terbaru.Gallery142273_Content");
            	} catch(ClassNotFoundException e) {}
            	if(contentClass != null) {
            		Intent contentIntent = new Intent(Gallery142273.this, contentClass);
            		contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		// The adapter position travels in the "index_position" extra so the content
            		// screen can open at the tapped photo.
            		contentIntent.putExtra("index_position", position); // so we can keep smoothly swiping through content
            		ActivityStarter.start(Gallery142273.this, contentIntent);
            	}
            }

            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        		int position = getAdapterPosition();
        		menu.setHeaderTitle(R.string.photo_context_menu_title);
        		if(wallpaperEnabled) {
        			// Group 1 means wallpaper and group 3 means share. The item id is the adapter
        			// position, which onContextItemSelected reads back as the photo index.
        			menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        		}
        		if(shareEnabled) {
        			menu.add(3, position, 0, R.string.photo_context_menu_share);
        		}
        	}
        }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		// The item id doubles as the photo position set in onCreateContextMenu. A value of -1
		// means no valid position, and the event goes to the superclass.
		int position = item.getItemId();
		
		if(position != -1) {
			switch (item.getGroupId()) {
			case 1: // set as wallpaper
				if(wallpaperEnabled) {
                    permissionRequestCode = 2;
                    // The position is saved before any permission request so
                    // onRequestPermissionsResult can resume setPhotoAs after the system dialog
                    // returns.
                    pendingMenuItemId = position;
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user; after the user
                            // sees the explanation, try again to request the permission.
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Only the OK button requests the permission; Cancel leaves
                                    // the pending position unused and nothing further happens.
                                    switch (which){
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Yes button clicked
                                            ActivityCompat.requestPermissions(Gallery142273.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            };

                            android.support.v7.app.AlertDialog.Builder builder;
                            builder = new android.support.v7.app.AlertDialog.Builder(Gallery142273.this);
                            builder.setMessage(message)
                                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                        } else {

                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    } else {
                        // With the permission already granted, the wallpaper flow runs at once.
                        setPhotoAs(pendingMenuItemId);
                    }
                }
				break;
			case 2:

				break;
			case 3: // share
				Intent sendIntent = null;
				if(shareEnabled) {
					// shareImage returns a chooser intent, or null when the position has no photo
					// path; null is skipped below.
					sendIntent = shareImage(position); // already added chooser, so don't need to
				}
				if(sendIntent != null) {
					startActivity(sendIntent);
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// Resumes the wallpaper flow only when the first requested permission was granted;
				// a denial or an empty result array ends it silently.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setPhotoAs(pendingMenuItemId);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

    /**
     * Copies the asset at position into the app's folder under the public Pictures directory and
     * returns its file URI. With wallpaper true the base name becomes "wallpaper" and the original
     * extension is kept, so repeated calls yield wallpaper.jpg, wallpaper1.jpg and so on. The
     * media scanner is notified so galleries and the MediaStore query in setPhotoAs can find the
     * new file.
     */
    private Uri copyPhotoToStorage(int position, boolean wallpaper) {
        String photoPath = getPhotoPath(position);
        if(photoPath != "") {
            Uri uri = Uri.parse(photoPath);
            String filename = "";
            String extension = "";
            Uri newUri = null;
            File photoFile = null;

            if(uri != null) {
                // The last path segment of the asset path is the original file name, for example
                // photo.png, which gives the extension ".png".
                filename = uri.getLastPathSegment();
                extension = filename.substring(filename.lastIndexOf("."));
                if (wallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                // Get a unique filename, given the info above
                File storageDir = null;
                // The public Pictures directory is used when the platform provides it; older
                // releases build the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    storageDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator
                            + "Suara Tokek");
                } else {
                    storageDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator
                            + "Suara Tokek");
                }

                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                // Get a unique filename for the file to be created
                String pathString = storageDir.getAbsolutePath();
                if (pathString != null) {
                    // Picks the first free name so an existing copy is never overwritten.
                    pathString = uniqueFilePath(pathString, filename, extension);
                }
                if (pathString != null) {
                    newUri = Uri.parse(pathString);
                    if (newUri != null) {
                        photoFile = new File(newUri.getPath());
                    }
                }

                // Copy the image from assets directory to external storage
                if (photoFile != null) {
                    try {
                        copyStream(getResources().getAssets().openFd(photoPath), photoFile);
                        // Asks the media scanner to index the new file so it appears in the
                        // device's image collections.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A missing or partial copy is not left behind to be offered as wallpaper.
                        photoFile.delete();
                    }
                }
            }

            return newUri;
        }

        return null;
    }

	private String getPhotoPath(int position) {
    	// Reads the name from the full-size photo array and prefixes the asset folder. Position
    	// must be a valid index into that array.
    	String[] arrayResource = getResources().getStringArray(R.array.Gallery142273_photo_files);
    	return (arrayResource[position] != "" ? "Gallery142273/gallery_774134_671848_142273/" + arrayResource[position] : "");
    }    

    /**
     * Returns a file URI for a file in the given directory that does not exist yet.
     * The first candidate is name.ext (no number); after that name1.ext, name2.ext, ...
     * are tried until no file exists at that path.
     *
     * There's no guarantee the path returned is unique because a racing process could create
     * a file at that same path after we check for its existence but before our caller is able
     * to use that path.
     *
     * @param pathString full path to the directory in which the file should be created
     * @param name to base the filename, prefix
     * @param extension file extension, suffix
     * @return file URI string, with filename not colliding with an existing file
     */
    private static String uniqueFilePath(String pathString, String name, String extension) {
        String filename = name + extension;
        int index = 0;
        File file = new File(pathString, filename);

        while(file.exists()) {
            index++;
            filename = name + index + extension;
            file = new File(pathString, filename);
        }

        return "file://" + pathString + File.separator + filename;
    }

    /**
     * Copies an asset from the application to the given file.
     *
     * @param input source asset as a file descriptor
     * @param file the file to be written to
     * @throws IOException if a file operation fails
     */
    private static void copyStream(AssetFileDescriptor input, File file) throws IOException {
        // Copies in 8 KiB chunks until read reports end of stream.
        byte buffer[] = new byte[8 * 1024];
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        boolean copied = false;
        try {
            is = new BufferedInputStream(input.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            // Marks success so the finally block leaves the streams open for the close sequence
            // after the try.
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
            // The error is printed and rethrown, so the caller still sees the failure and can
            // remove the partial file.
            throw e;
        }
        finally {
            // Only close here when the copy did not complete
            if (!copied) {
                try {
                    if(is != null) {
                        is.close();
                    }
                    if(os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
        // Reached only after a complete copy; closing the buffered output stream here flushes its
        // last bytes to the file.
        try {
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
	
	private Intent shareImage(int position) {
	       Intent intent = new Intent(Intent.ACTION_SEND);
	       // The content URI points at the app's asset provider, so the receiving app reads the
	       // photo straight from assets without a copy on external storage.
	       intent.setType("image/jpeg");
	       String photoPath = getPhotoPath(position);
	       if(photoPath != "") {
	           intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.tallalio.seputar.mitos.suara.tokek.terbaru.provider.FileAssetProvider/" + photoPath));
	           // Wrapping in a chooser lets the user pick the target app each time, so callers
	           // must not wrap it again.
	           return Intent.createChooser(intent, getString(R.string.share_using));
	       } else {
	    	   return null;
	       }
	   }	
	   
	private void setPhotoAs(int position) {
		Uri newUri = null;

		if (wallpaperEnabled) {
			// On releases before Gingerbread, when SetAsHelper reports no chooser support, the
			// asset is streamed straight into the wallpaper without copying or asking the user.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !SetAsHelper.isChooserSupported()) {
				String filePath = getPhotoPath(position);

				if (filePath != "") {
					try {
						// Set before writing so the wallpaper-changed broadcast can show the
						// success toast; reset on failure so a later unrelated change shows
						// nothing.
						wallpaperPending = true;
						InputStream file = getResources().getAssets()
								.open(filePath);

						WallpaperManager.getInstance(this).setStream(file);
						file.close();
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperEnabled) {
				String photoPath = getPhotoPath(position);
				if (photoPath != "") {
					File photoFile = null;
					// The photo is copied to shared storage first because the "Set as" handlers
					// need a MediaStore URI, not an asset path.
					Uri copiedUri = copyPhotoToStorage(position, wallpaperEnabled);
					photoFile = new File(copiedUri.getPath());

					String filePath = photoFile.getAbsolutePath();
					// Looks up an existing MediaStore row by file path so the same file is not
					// inserted twice.
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { filePath }, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.MediaColumns._ID));
						newUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
					} else if (photoFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);

						// When no row exists yet but the file is on disk, a new row is inserted
						// with just its path, and the returned URI is used.
						newUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}

					if (newUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(newUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// Read and write grants let the chosen handler open the image through the
						// MediaStore URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent forChooser = Intent.createChooser(
								intent,
								getString(R.string.set_as_chooser_title));
						// NEW_TASK is added to the chooser intent, which is what startActivity is
						// called with.
						forChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();
						try {
							startActivity(forChooser);
						} catch (ActivityNotFoundException ex) {
							// When no app handles the chooser, the helper's fallback is preferred;
							// only without one is the wallpaper set directly from the asset.
							if (SetAsHelper.hasFallback()) {
								SetAsHelper.openFallback(this);
							}
							else {
								// No activity handles "Set as", so set the wallpaper directly
								try {
									if (photoPath != "") {
										try {
											wallpaperPending = true;
											InputStream file = getResources().getAssets().open(photoPath);
											WallpaperManager.getInstance(this).setStream(file);
											file.close();
											getActivityTitleForAnalytics();
										} catch (IOException e2) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e) {
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Listens for wallpaper-changed broadcasts; it reacts only while wallpaperPending is set, so
	 * changes made by other apps produce no toast.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

    private WallpaperReceiver() {
    }

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				// Cleared after one toast so later wallpaper changes do not repeat the message.
				wallpaperPending = false;
			}
		}
	}
}

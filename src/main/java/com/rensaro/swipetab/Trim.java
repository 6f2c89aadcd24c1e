/*
 * Shows the audio tracks that TrackFile.getItems_trim returns for "Trimmed" in a list, and offers
 * actions on each track through a popup dialog. onCreateView loads the tracks into trimed_data,
 * and the ArrayAdapter built in showTrimList renders that same list, so rows disappear by removing
 * items from it and calling notifyDataSetChanged. Tapping a row stores its position, path and Uri
 * in fields. The dialog buttons and onActivityResult read those fields later, so they act on the
 * most recently tapped track. Deletions go through testDeleteFile, which removes both the file and
 * its MediaStore row.
 */
package com.rensaro.swipetab;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaro.mymusic.R;
import com.rensaro.mymusic.StaticVariableClass;
import com.rensaro.mymusic.TrackFile;
import com.rensaro.mymusic.UtilFunctions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Trim extends Fragment {
	/**
	 * Backs the adapter; after onCreateView it is the very list object getItems_trim returned, so
	 * the adapter and the fragment edit one shared list.
	 */
	public List<TrackFile> trimed_data = new ArrayList<TrackFile>();
	@Nullable
    ArrayAdapter<TrackFile> adapter ;
    ArrayList<TrackFile> trackfile;
	
	   /**
	    * Fetched again from the activity inside getView before each inflate, so it does not depend
	    * on onCreateView having run first.
	    */
	   private  LayoutInflater mInflater;
	   private String extension;
	   public ListView trimlist;
	   /**
	    * Scratch reference to the entry being bound in getView, overwritten for every row.
	    */
	   private TrackFile searchResult;
	   /**
	    * Set on each row tap together with pos and audioUri; the dialog callbacks read these
	    * fields rather than locals, so they reflect whichever row was tapped last when a button
	    * fires.
	    */
	   private String selecte_song_path;
	   private  int pos;
       Uri audioUri;
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.trimed, container, false);
        trimlist = (ListView) view.findViewById(R.id.trimfile_list);
        
		 try {
			 // If loading throws, trimed_data keeps the empty list from its initializer and the
			 // list shows no rows.
			 trackfile = TrackFile.getItems_trim(getActivity(),"Trimmed");
		     trimed_data.clear();
			 trimed_data=  trackfile;
			 if(trimed_data!=null && trimed_data.size()>=5){
				 // With five or more entries AD_INDEX is replaced by setIndex, which yields 1 or
				 // 2; otherwise it keeps its initial value of 2.
				 AD_INDEX =setIndex();
			 }
		} catch (Exception e) {
		}
		
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// showTrimList needs trimlist and trimed_data, both assigned above, so this call must come
		// after them.
		showTrimList();
		trimlist.setOnItemClickListener(new TrimItemClickListener());
		
		return view;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
	
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	
	}
	
/*================================  Set list inflationg===========================================*/              
   void showTrimList(){
    	// The adapter is handed trimed_data itself, so later clear or remove calls on that list,
    	// followed by notifyDataSetChanged, change the visible rows.
    	adapter = new ArrayAdapter<TrackFile>(getActivity(),R.layout.tab_songlist_adapter, trimed_data) {
		@NonNull
			
		@Override
		public View getView(int position, @Nullable View convertView, ViewGroup parent) {
		// Entries whose flag is false are bound as song rows; flagged entries go to the else
		// branch and supply their own View through getObj.
		if (!trimed_data.get(position).getFlag()) {
        	ViewHolder2 holder = null;
        	View rowView;
				// A recycled row is reused only when it is a LinearLayout carrying a ViewHolder2
				// tag; anything else gets a freshly inflated row.
				if (convertView == null || !(convertView instanceof LinearLayout)) {
					
					holder = new ViewHolder2();
					mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);
					
					holder.imageview = (ImageView) rowView.findViewById(R.id.icon);
					holder.textView = (TextView) rowView.findViewById(R.id.videoname);
					holder.texttype = (TextView) rowView.findViewById(R.id.videostype);
					holder.textsize = (TextView) rowView.findViewById(R.id.videosize);
				}else{
					if (convertView.getTag() != null){
						holder = (ViewHolder2) convertView.getTag();
						rowView=convertView;
					}
					else{
						holder = new ViewHolder2();
						mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						rowView = mInflater.inflate(R.layout.tab_songlist_adapter, parent, false);
					
						holder.imageview = (ImageView) rowView.findViewById(R.id.icon);
						holder.textView = (TextView) rowView.findViewById(R.id.videoname);
						holder.texttype = (TextView) rowView.findViewById(R.id.videostype);
						holder.textsize = (TextView) rowView.findViewById(R.id.videosize);
						rowView.setTag(holder);
						System.gc();
					}
				}
				
				searchResult = trimed_data.get(position);
				try {
                // The album id is parsed with Long.valueOf, so a non-numeric id throws and the
                // catch falls back to the default song icon.
                Picasso.with(getContext()).load(UtilFunctions.getAlbumartUri(getContext(), Long.valueOf(searchResult.getAlbumId()))).resize(100, 100).placeholder(R.drawable.list_song).into(holder.imageview);
				}catch (Exception e){
				e.printStackTrace();
				holder.imageview.setImageResource(R.drawable.list_song);
                }
				
				holder.textView.setText(searchResult.getSongTitle());
				
		// Takes the text after the last dot: "/x/clip.v2.mp3" gives "mp3". With no dot,
		// lastIndexOf returns -1, the start index becomes 0 and the whole path is shown.
		extension = searchResult.getSongPath().trim().substring(searchResult.getSongPath().trim().lastIndexOf(".") + 1 , searchResult.getSongPath().trim().length());  
		
		holder.texttype.setText("AudioTrim"+"  |  "+extension);
		// Records which list position this holder was last bound to.
		holder.id = position;
				
				return rowView;
			}else{
				// Both branches return the stored object cast to View; above M, a failure triggers
				// one retry after System.gc, and a second failure is not caught.
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
					return (View) trimed_data.get(position).getObj();
				}else{
					try {
						return (View) trimed_data.get(position).getObj();
					} catch (Exception e) {
						System.gc();
						return (View) trimed_data.get(position).getObj();
					}
				}
			}
		  }
		};
		trimlist.setAdapter(adapter);
		
		}

        /*List View Item Click Listener*/
	    class TrimItemClickListener implements AdapterView.OnItemClickListener {
	    	
			@Override
			public void onItemClick(AdapterView<?> parentView, @Nullable View view, final int position,
					long id) {
				TrackFile selectedsong = trimed_data.get(position);
				
				// Null or flagged entries open no dialog.
				if(selectedsong!=null && !selectedsong.getFlag()){
					pos=position;
				    selecte_song_path = selectedsong.getSongPath();
				    // audioUri is parsed from the raw path, so its toString gives the path back,
				    // which the share action and onActivityResult rely on.
				    audioUri = Uri.parse(selecte_song_path);
				    try{   		
				final Dialog dialog=new Dialog(getActivity(),R.style.CustomStyle);		
				dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);		
				dialog.setContentView(R.layout.trimfile_custome_dialog);
				
				LinearLayout layout_share = (LinearLayout) dialog.findViewById(R.id.trim_dialog_share);
				LinearLayout layout_useas = (LinearLayout) dialog.findViewById(R.id.trim_dialog_useas);
				LinearLayout layout_delete = (LinearLayout) dialog.findViewById(R.id.trim_dialog_delete);
				LinearLayout layout_playall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_playall);
				LinearLayout layout_deleteall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_deleteall);
				LinearLayout layout_contact_assign = (LinearLayout) dialog.findViewById(R.id.trim_dialog_contact);
				TextView title = (TextView) dialog.findViewById(R.id.list_dialog_title);
				
				try {
					title.setText(selectedsong.getSongTitle());
				} catch (Exception e) {
					// Fallback title used when reading the song title throws.
					title.setText("Unknown Titte");
				}
	   /*=====================  Assigh Ringtone for Contact  ======================================*/ 
				layout_contact_assign.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						try {
							Intent ringtone = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
							// onActivityResult matches request code 22 and assigns audioUri as the
							// picked contact's ringtone.
							startActivityForResult(ringtone, 22);
							dialog.dismiss();
						} catch (Exception e) {
							dialog.dismiss();
						}
					}
				});	
				           
				layout_playall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						if(dialog!=null){
							dialog.dismiss();
						}
						try {
				            Intent intent = new Intent();
				            intent.setAction(Intent.ACTION_VIEW);
				            File file = new File(selecte_song_path);
				            // The flag grants the receiving player read access to the Uri produced
				            // by contentLink.
				            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				            intent.setDataAndType(UtilFunctions.contentLink(getContext(), file), "audio/*");
				            startActivity(intent);
				        } catch (Exception e) {		 
				            e.printStackTrace();
				        }
					}
				});
				
				layout_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						if(dialog!=null){
							dialog.dismiss();
						}
						
				        File audio=new File(audioUri.toString());
						Intent sharingIntent = new Intent(Intent.ACTION_SEND).setType("audio/*");
						Uri uri;
						    // From Android N onward a file Uri cannot be passed to another app, so
						    // a FileProvider content Uri with a read grant is used; older versions
						    // get a plain file Uri.
						    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
							     uri = FileProvider.getUriForFile(getContext(), "com.rensaro.mymusic.provider", audio);
							     sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						    } else {
							     uri = Uri.fromFile(audio);
						    }sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_to_text)));
					}
				});
				
		/*======================  Use as code here  ===========================================*/		
				layout_useas.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
					    dialog.dismiss();
				// Opens a second dialog whose three options call setAudioType with the codes noted
				// below; each shows its toast only when setAudioType returns true.
				final Dialog useas_dialog=new Dialog(getActivity(),R.style.CustomStyle);		
				useas_dialog.requestWindowFeature(useas_dialog.getWindow().FEATURE_NO_TITLE);		
				useas_dialog.setContentView(R.layout.useas_dialog);
				LinearLayout set_ringtone  = (LinearLayout) useas_dialog.findViewById(R.id.useas_ringtone);
				LinearLayout set_notification  = (LinearLayout) useas_dialog.findViewById(R.id.useas_notification);
				LinearLayout set_alarm  = (LinearLayout) useas_dialog.findViewById(R.id.useas_alarmtone);							
				set_alarm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							useas_dialog.dismiss();
							// 1 = alarm tone
							boolean file_type_state = StaticVariableClass.setAudioType(selecte_song_path,1,getActivity());
						if(file_type_state){
							Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_LONG).show();
						  }
						}
					});
									
					set_ringtone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								    useas_dialog.dismiss();
								    // 3 = ringtone
								    boolean file_type_state = StaticVariableClass.setAudioType(selecte_song_path,3,getActivity());
								    if(file_type_state){
								    	Toast.makeText(getActivity(),R.string.ringtone_set_text, Toast.LENGTH_LONG).show();
								    }
							   }catch(Exception e){
							}
						}
					});
					
				   set_notification.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								    useas_dialog.dismiss();
								    // 2 = notification tone
								    boolean file_type_state = StaticVariableClass.setAudioType(selecte_song_path, 2,getActivity());
								    if(file_type_state){
								    Toast.makeText(getActivity(), R.string.notification_tone_set_text, Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				   
				   useas_dialog.show();
						
					}
				});
				
				layout_deleteall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						dialog.dismiss();
						final Dialog delete_dialog=new Dialog(getActivity(),R.style.CustomStyle);		
						delete_dialog.requestWindowFeature(delete_dialog.getWindow().FEATURE_NO_TITLE);		
						delete_dialog.setContentView(R.layout.fragment_delete_alert);
						Button del_button = (Button) delete_dialog.findViewById(R.id.cf_ok);
						Button delcan_button = (Button) delete_dialog.findViewById(R.id.cf_cancel);
						TextView text_msg = (TextView) delete_dialog.findViewById(R.id.delete_msg);
						text_msg.setText(R.string.delete_all_file_text);
						del_button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View okView) {
								try{
									// Files are deleted only for unflagged entries, but the whole
									// list, flagged entries included, is cleared afterwards.
									int size = trimed_data.size();
									for(int i=0;i < size; i++) {
										if(!trimed_data.get(i).getFlag()){
										testDeleteFile(trimed_data.get(i).getSongPath().toString());
										}
									}
									trimed_data.clear();
									adapter.notifyDataSetChanged();
									delete_dialog.dismiss();
								}catch (Exception e) {
									e.printStackTrace();
								}
								// Runs even when the try block throws, so the list is redrawn
								// either way.
								adapter.notifyDataSetChanged();
							}
								
						});
						delcan_button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								delete_dialog.dismiss();
							}
						});
						delete_dialog.show();
					}
				});
				
				

			layout_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						dialog.dismiss();
						final Dialog delete_dialog=new Dialog(getActivity(),R.style.CustomStyle);		
						delete_dialog.requestWindowFeature(delete_dialog.getWindow().FEATURE_NO_TITLE);		
						delete_dialog.setContentView(R.layout.fragment_delete_alert);
						Button cancle_button = (Button) delete_dialog.findViewById(R.id.cf_cancel);
						Button delete_button = (Button) delete_dialog.findViewById(R.id.cf_ok);
						delete_button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View okView) {
								try{
									// pos was captured when the row was tapped; the entry at that
									// index is removed from the list even if deleting its file
									// throws.
									testDeleteFile(trimed_data.get(pos).getSongPath().toString());
									delete_dialog.dismiss();
								}catch (Exception e) {
									e.printStackTrace();
								}
								trimed_data.remove(pos);
								adapter.notifyDataSetChanged();
							}
						});
											
						cancle_button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								delete_dialog.dismiss();
							}
						});
						delete_dialog.show();
					}
				});
				
			 dialog.show();
			 
			}catch(Exception e){
			e.printStackTrace();
				}
			}
		}
	}
	    
 /*Scan Media Store Listener*/
	    class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
	    	@Override
	        public void onScanCompleted(String path, Uri uri) {}
	    }
	 
    private void scanMediaCard(String filepath){
    	String [] filepaths={filepath};
        try {
			// Asks the media scanner to index this single path; the completion listener does
			// nothing and any exception is ignored.
			MediaScannerConnection.scanFile(getActivity(),filepaths, null,new MediaScanCompletedListener());
		} catch (Exception e) {
		}
	}
	
private void copyFile(@NonNull final File source,@NonNull final File destination){      
        FileChannel inputChannel = null, outputChannel = null;     
   // Copies only when the source exists; transferFrom writes inputChannel.size() bytes starting at
   // position 0 of the destination, and any exception is swallowed.
   try { if (source.exists()){
		inputChannel = new FileInputStream(source).getChannel();        
        outputChannel = new FileOutputStream(destination).getChannel();    
   if (outputChannel != null && inputChannel!=null) {           
        outputChannel.transferFrom(inputChannel, 0, inputChannel.size());     
      }
   }
	} catch (Exception e) { 
     }finally{              
   if (inputChannel!=null) {               
        try {
			inputChannel.close();      
        // outputChannel is opened only after inputChannel, so checking it inside the inputChannel
        // branch still closes it whenever it was opened.
        if (outputChannel!=null) {              
             outputChannel.close();      
             }
		} catch (IOException e) {
			e.printStackTrace();
		}  
    }    
  }    
}	

public void testDeleteFile(@NonNull final String filePath){
    File file = new File(filePath);
    // The result of delete is not checked, so the MediaStore row whose DATA column equals the path
    // is removed whether or not the file was deleted.
    file.delete();
    getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,MediaStore.Audio.Media.DATA + "=?",new String[]{filePath});
  }

@Override
public void onActivityResult(int requestCode, int resultCode, @NonNull Intent i) {
  super.onActivityResult(requestCode, resultCode, i);
  // Handles only the contact pick started with request code 22 and finished with RESULT_OK; the
  // intent's data is the chosen contact's Uri.
  if (requestCode == 22 && resultCode == getActivity().RESULT_OK) {
 try{
	 Uri contact = i.getData();
	 StaticVariableClass.setRingToneForContact(audioUri.toString(),getActivity(),contact);
	 Toast.makeText(getActivity(), R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();
	}catch (Exception e) {
	e.printStackTrace();
	}
}
}

 private int AD_INDEX = 2;	
public int setIndex(){
	int index=2;
	Random rand = new Random();
	  // nextInt(3) yields 0, 1 or 2, and 0 is mapped to 1, so the result is 1 two times in three
	  // and 2 otherwise.
	  int items=rand.nextInt(3);
	  if(items==0){
		  index=items+1;
	  }else{
		  index=items;
	  }
	 return index;
	} 
private int convertToDp(int sizeInDp) {
    final float scale = getActivity().getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncation rounds to the nearest pixel: 7dp at density 1.5 is 10.5, plus
    // 0.5 is 11.0, giving 11 px.
    return (int) (sizeInDp*scale + 0.5f);
}
}
